/*
 * Publishes itself in the OSGi service registry as a MeasurementHandler tagged with its
 * identifier, then prints each measurement it receives to standard output.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementHandler;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;

public class Consumer implements MeasurementHandler {

    private String identifier;

    public Consumer(String identifier) {
        this.identifier = identifier;
    }

    public void activate(BundleContext context) throws Exception {

        Dictionary<String, Object> props = new Hashtable<String, Object>();
        // Registration properties can be matched by OSGi service filters, so lookups can select a
        // handler by this identifier.
        props.put("identifier", identifier);
        context.registerService(MeasurementHandler.class, this, props);

    }

    public void deactivate(BundleContext context) throws Exception {

    }

    public void newMeasure(Measurement measurement) {
        // Reads the source, value and unit from the measurement, so a null measurement or source
        // would throw here.
        System.out.println("New measure [" + measurement.getSource().getIdentifier() + "]= " + measurement.getValue() + " " + measurement.getUnit());
    }
}
