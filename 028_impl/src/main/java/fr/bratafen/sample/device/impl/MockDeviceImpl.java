/*
 * Implements a mock Device that reports a fixed type "Mock" and state "Functional", an identifier
 * given at construction, and no measurement. getIdentifier, getType and getState, and every access
 * to the identifier field, check a flag first: when the flag is clear the plain value is used, and
 * when it is set the call goes through the InstanceManager's onEntry/onExit/onError or onGet/onSet
 * callbacks. The flags are set only in setInstanceManager, from the field and method names the
 * manager has registered. Built without a manager, the object acts as a plain value holder.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class MockDeviceImpl implements Device, Pojo {
    // Instance manager handling field and method interception
    InstanceManager instanceManager;

    /**
     * Backing value for the identifier; read and write it only through readIdentifier and
     * writeIdentifier so that a managed field sees every access.
     */
    String identifier;

    // Field Interceptor Fields
    private boolean identifierFieldManaged;

    // Method Interception Flag
    boolean getIdentifierMethodManaged;
    boolean getTypeMethodManaged;
    boolean getStateMethodManaged;

    // Reader/Writer Interceptor Methods

    String readIdentifier() {
        // When the field is managed, the manager supplies the value through onGet and this field
        // is not consulted.
        if (!identifierFieldManaged) {
            return identifier;
        } else {
            return (String) instanceManager.onGet(this, "identifier");
        }
    }

    void writeIdentifier(String identifier) {
        if (!identifierFieldManaged) {
            this.identifier = identifier;
        } else {
            instanceManager.onSet(this, "identifier", identifier);
        }
    }

    // Constructor Injection Definition
    public MockDeviceImpl() {
        // Passes a null manager to the private constructor; this form also leaves identifier null.
        this((InstanceManager) null);
    }

    private MockDeviceImpl(InstanceManager __im) {
        setInstanceManager(__im);
    }

    public MockDeviceImpl(String identifier) {
        this(null, identifier);
    }

    /**
     * setInstanceManager must run before writeIdentifier, because the write consults
     * identifierFieldManaged, which that call sets; in the reverse order a managed field would be
     * written directly.
     */
    private MockDeviceImpl(InstanceManager __im, String identifier) {
        setInstanceManager(__im);
        writeIdentifier(identifier);
    }

    // Interface Interception Wrapper

    public String getIdentifier() {
        if (!getIdentifierMethodManaged) {
            // Method is not intercepted
            return getIdentifierImpl();
        } else {
            // Intercepted path: onEntry with an empty argument array, then the real body, then
            // onExit with the result. Any throwable is reported to onError and rethrown unchanged,
            // so onExit is skipped when the body fails.
            String returnValue = null;
            try {
                instanceManager.onEntry(this, "getIdentifier",
                        new Object[]{});
                returnValue = getIdentifierImpl();
                instanceManager.onExit(this, "getIdentifier",
                        returnValue);
            } catch (Throwable e) {
                instanceManager.onError(this, "getIdentifier", e);
                throw e;
            }
            return returnValue;
        }
    }


    private String getIdentifierImpl() {
        return readIdentifier();
    }

    public String getType() {
        if (!getTypeMethodManaged) {
            // Method is not intercepted
            return getTypeImpl();
        } else {
            String returnValue = null;
            try {
                instanceManager.onEntry(this, "getType",
                        new Object[]{});
                returnValue = getTypeImpl();
                instanceManager.onExit(this, "getType",
                        returnValue);
            } catch (Throwable e) {
                instanceManager.onError(this, "getType", e);
                throw e;
            }
            return returnValue;
        }
    }

    private String getTypeImpl() {
        return "Mock";
    }

    public String getState() {
        if (!getStateMethodManaged) {
            // Method is not intercepted
            return getStateImpl();
        } else {
            String returnValue = null;
            try {
                instanceManager.onEntry(this, "getState",
                        new Object[]{});
                returnValue = getStateImpl();
                instanceManager.onExit(this, "getState",
                        returnValue);
            } catch (Throwable e) {
                instanceManager.onError(this, "getState", e);
                throw e;
            }
            return returnValue;
        }
    }

    private String getStateImpl() {
        return "Functional";
    }

    // This device takes no measures.
    public Measurement getLastMeasure() {
        return null;
    }

    // Interception Methods Definition

    private void setInstanceManager(InstanceManager __im) {
        // With a null manager this returns early, leaving instanceManager null and every flag
        // false, so none of the branches that dereference instanceManager can be reached.
        if (__im == null) {
            return;
        } else {
            instanceManager = __im;
        }

        // Initialize Field Interception Flags
        Set registredFields = instanceManager.getRegistredFields();
        // A null set of registered names is treated like an empty one, so nothing is marked as
        // managed.
        if (registredFields != null && registredFields.contains("identifier")) {
            identifierFieldManaged = true;
        }

        // Initialize Method Interception Flags
        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null) {
            if (registredMethods.contains("getIdentifier")) {
                this.getIdentifierMethodManaged = true;
            }
            if (registredMethods.contains("getType")) {
                this.getTypeMethodManaged = true;
            }
            if (registredMethods.contains("getState")) {
                this.getStateMethodManaged = true;
            }
        }
    }

    /**
     * Returns null when the object was built without a manager.
     */
    public ComponentInstance getComponentInstance() {
        return instanceManager;
    }


}
