package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementHandler;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class Consumer implements MeasurementHandler, Pojo {


    private InstanceManager instanceManager;
    private boolean identifierIntercepted;
    /**
     * Identifier field of this module.
     */
    private String identifier;
    /**
     * Whether the newMeasure method is intercepted by the instance manager.
     */
    private boolean newMeasureIntercepted;

    /**
     * Getter interception method for identifier field.
     * 
     * @return identifier field.
     */
    String getIdentifier() {
        if (!identifierIntercepted) {
            return identifier;
        }

        // When intercepted, the value comes from the manager and the local field is not read.
        return (String) instanceManager.onGet(this, "identifier");
    }

    /**
     * Setter interception method for identifier field.
     * 
     * @param identifier
     */
    void setIdentifier(String identifier) {
        if (!identifierIntercepted) {
            this.identifier = identifier;
            return;
        }

        instanceManager.onSet(this, "identifier", identifier);
    }

    /**
     * Creates the component without an instance manager.
     */
    public Consumer() {
        this(null);
    }

    /**
     * Creates the component bound to the given instance manager.
     * 
     * @param manager
     */
    private Consumer(InstanceManager manager) {
        // Set the instance manager
        this.setInstanceManager(manager);
        
        // Without a manager this prints null, because identifier has not been assigned yet.
        System.out.println("consumer constructor called for " + this.getIdentifier());
    }

    /**
     * {@inheritDoc}
     */
    public void newMeasure(final Measurement newMeasure) {
        if (!newMeasureIntercepted) {
            logMeasure(newMeasure);
            return;
        }

        try {
            // This method key must match the one checked in setInstanceManager, or interception
            // never turns on.
            instanceManager.onEntry(this, "newMeasure$fr_bratafen_sample_device_Measurement",
                    new Object[] { newMeasure });
            logMeasure(newMeasure);

            instanceManager.onExit(this, "newMeasure$fr_bratafen_sample_device_Measurement", null);
        } catch (Throwable e) {
            instanceManager.onError(this, "newMeasure$fr_bratafen_sample_device_Measurement", e);
            throw e;
        }
    }

    /**
     * Log the new measure.
     * 
     * @param newMeasure the measure to log
     */
    private void logMeasure(final Measurement newMeasure) {
        // The measure and its source must be non-null.
        System.out.println("New measure [" + newMeasure.getSource().getIdentifier() + "]= "
                           + newMeasure.getValue() + " " + newMeasure.getUnit());
    }

    /**
     * Sets the instance manager.
     * 
     * @param manager
     */
    private void setInstanceManager(InstanceManager manager) {
        // With no manager all interception flags stay false, so fields and methods are used
        // directly; this is the path taken by the public constructor.
        if (manager == null) {
            return;
        }

        instanceManager = manager;

        Set registredFields = instanceManager.getRegistredFields();
        if (registredFields != null && registredFields.contains("identifier")) {
            // Accessed Field : identifier
            identifierIntercepted = true;
        }

        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null
                && registredMethods.contains("newMeasure$fr_bratafen_sample_device_Measurement")) {
            // Intercepted Method : newMeasure$fr_bratafen_sample_device_Measurement
            newMeasureIntercepted = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    public ComponentInstance getComponentInstance() {
        // This is null when the component was built without a manager.
        return this.instanceManager;
    }

}
