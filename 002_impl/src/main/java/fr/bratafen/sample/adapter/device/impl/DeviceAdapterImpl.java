package fr.bratafen.sample.adapter.device.impl;

import fr.bratafen.sample.adaptee.AdapteeDevice;
import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

//! High-level device adapter.
/**
 * The high-level device adapter is the real implementation of the component.
 * It is instanciated via the dynamic factory.
 * The associated low-level device is provided for each instance via the
 * configuration.
 */
public class DeviceAdapterImpl implements Device, Pojo {

    // Field will be injected with the low-level device instance.
    AdapteeDevice lowDevice;

    // ==================== DEVICE INTERFACE ====================
    // Returns the adapted device identifier.
    public String getIdentifier() {
        // Run through the container interceptors only when the method is managed.
        if (!getIdentifierIntercepted) {
            return __M_getIdentifier();
        }
        try {
            instanceManager.onEntry(this, "getIdentifier", new Object[0]);
            String s = __M_getIdentifier();
            instanceManager.onExit(this, "getIdentifier", s);
            return s;
        } catch (Throwable e) {
            // onExit is skipped on failure, and the same throwable is rethrown to the caller.
            instanceManager.onError(this, "getIdentifier", e);
            throw e;
        }
    }

    private String __M_getIdentifier() {
        // The identifier is the low device's UUID plus "_adapted", so "abc" becomes "abc_adapted".
        // A null low device throws NullPointerException here.
        return getLowDevice().getUUID() + "_adapted";
    }

    // Returns the device type.
    public String getType() {
        if (!getTypeIntercepted) {
            return __M_getType();
        }
        try {
            instanceManager.onEntry(this, "getType", new Object[0]);
            String s = __M_getType();
            instanceManager.onExit(this, "getType", s);
            return s;
        } catch (Throwable e) {
            instanceManager.onError(this, "getType", e);
            throw e;
        }
    }

    /**
     * The type is the "model" metadata plus " WRAPPER". Missing metadata gives "null WRAPPER"
     * through string concatenation.
     */
    private String __M_getType() {
        // Call low-level API.
        return getLowDevice().getMetadata("model") + " WRAPPER";
    }

    // Returns the device state.
    public String getState() {
        if (!getStateIntercepted) {
            return __M_getState();
        }
        try {
            instanceManager.onEntry(this, "getState", new Object[0]);
            String s = __M_getState();
            instanceManager.onExit(this, "getState", s);
            return s;
        } catch (Throwable e) {
            instanceManager.onError(this, "getState", e);
            throw e;
        }
    }

    /**
     * The state is always "Functional" and does not consult the low device.
     */
    private String __M_getState() {
        // Specific actions takes place here for concrete implementation.
        return "Functional";
    }

    // The adapted device takes no measures.
    public Measurement getLastMeasure() {
        return null;
    }
    InstanceManager instanceManager;
    boolean getIdentifierIntercepted;
    boolean getTypeIntercepted;
    boolean getStateIntercepted;
    private boolean lowDeviceManaged;

    private void setInstanceManager(InstanceManager im) {
        // A null manager leaves lowDevice unmanaged and no method intercepted.
        if(im == null) return;
        instanceManager = im;
        Set fields = instanceManager.getRegistredFields();
        if(fields != null ) {
            if(fields.contains("lowDevice")) {
                lowDeviceManaged = true;
            }
        }
        Set methods = instanceManager.getRegistredMethods();
        if(methods != null ) {
            // These methods take no parameters, so their keys are the bare method names.
            if(methods.contains("getIdentifier")) {
                getIdentifierIntercepted = true;
            }
            if(methods.contains("getType")) {
                getTypeIntercepted = true;
            }
            if(methods.contains("getState")) {
                getStateIntercepted = true;
            }
        }
    }

    public DeviceAdapterImpl() {
        this(null);
    }

    private DeviceAdapterImpl(InstanceManager im) {
        setInstanceManager(im);
    }

    public ComponentInstance getComponentInstance() {
        return this.instanceManager;
    }

    AdapteeDevice getLowDevice() {
        // When managed, the device comes from the manager rather than the plain field.
        return this.lowDeviceManaged ? (AdapteeDevice) instanceManager.onGet(this, "lowDevice") : this.lowDevice;
    }

    void setLowDevice(AdapteeDevice lowDevice) {
        if(this.lowDeviceManaged)
            instanceManager.onSet(this, "lowDevice", lowDevice);
        else
            this.lowDevice = lowDevice;
    }
}
