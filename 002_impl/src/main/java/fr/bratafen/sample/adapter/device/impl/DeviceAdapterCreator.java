/*
 * Keeps one component instance per bound AdapteeDevice: each bind builds an instance from the
 * Factory, passing the device under the "low.device" property, and each unbind disposes of it. The
 * public bind and unbind methods wrap private bodies and, when the InstanceManager has registered
 * them, report entry, exit and errors around the call. Field reads and writes go through accessors
 * that use the manager's onGet and onSet for registered fields and the plain fields otherwise. The
 * flags that pick these routes are set once, during construction.
 */
package fr.bratafen.sample.adapter.device.impl;

import fr.bratafen.sample.adaptee.AdapteeDevice;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.Factory;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

//! Factory for the device adaptation layer.
public class DeviceAdapterCreator implements Pojo {

    // Collection of created high devices.
    Hashtable<AdapteeDevice, ComponentInstance> highDevices;

    // Injected component factory for the high devices.
    Factory deviceFactory;

    // Bind method for dynamic dependency. Build low level device bindings.
    public void bindLowDevice(AdapteeDevice dev) {
        // Run through the container interceptors only when the method is managed.
        if (!bindLowDeviceIntercepted) {
            __M_bindLowDevice(dev);
            return;
        }
        try {
            instanceManager.onEntry(this, "bindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", new Object[]{dev});
            __M_bindLowDevice(dev);
            instanceManager.onExit(this, "bindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", null);
            return;
        } catch (Throwable e) {
            instanceManager.onError(this, "bindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", e);
            // Rethrown after onError so the container's caller still sees the failure.
            throw e;
        }
    }

    private void __M_bindLowDevice(AdapteeDevice dev) {
        // Create the instance and the configuration for the low level device
        Properties props = new Properties();
        // The device travels only inside this configuration; the factory decides what the new
        // instance does with it.
        props.put("low.device", dev);
        try {
            // Create the instance with the given properties.
            ComponentInstance instance = getDeviceFactory().createComponentInstance(props);
            // Keyed by the low device, so unbindLowDevice can find and dispose of the matching
            // instance.
            getHighDevices().put(dev, instance);
        } catch (Exception e) {
            // A failed creation is only printed and stores no entry, so a later unbind for this
            // device finds nothing.
            e.printStackTrace();
        }
    }

    // Unbind method for dynamic dependency. Remove low device bindings.
    public void unbindLowDevice(AdapteeDevice dev) {
        // Run through the container interceptors only when the method is managed.
        if (!unbindLowDeviceIntercepted) {
            __M_unbindLowDevice(dev);
            return;
        }
        try {
            instanceManager.onEntry(this, "unbindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", new Object[]{dev});
            __M_unbindLowDevice(dev);
            instanceManager.onExit(this, "unbindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", null);
            return;
        } catch (Throwable e) {
            instanceManager.onError(this, "unbindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice", e);
            throw e;
        }
    }

    private void __M_unbindLowDevice(AdapteeDevice dev) {
        // Remove the component instance from the list
        ComponentInstance instance = (ComponentInstance) getHighDevices().remove(dev);

        // Dispose of the instance
        if (instance != null) {
            // Null when no instance was stored, for example after a failed creation, so there is
            // nothing to dispose of.
            instance.dispose();
        }
    }
    InstanceManager instanceManager;
    boolean bindLowDeviceIntercepted;
    boolean unbindLowDeviceIntercepted;
    private boolean highDevicesManaged;
    private boolean deviceFactoryManaged;

    private void setInstanceManager(InstanceManager im) {
        // With a null manager, as from the public constructor, every flag stays false and all
        // accessors use the plain fields.
        if(im == null) return;
        instanceManager = im;
        // A field named here is read and written through the manager instead of directly.
        Set fields = instanceManager.getRegistredFields();
        if(fields != null ) {
            if(fields.contains("deviceFactory")) {
                deviceFactoryManaged = true;
            }
            if(fields.contains("highDevices")) {
                highDevicesManaged = true;
            }
        }
        // Method ids have the form name$parameter-type, matching the strings passed to onEntry,
        // onExit and onError.
        Set methods = instanceManager.getRegistredMethods();
        if(methods != null ) {
            if(methods.contains("bindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice")) {
                bindLowDeviceIntercepted = true;
            }
            if(methods.contains("unbindLowDevice$fr_bratafen_sample_adaptee_AdapteeDevice")) {
                unbindLowDeviceIntercepted = true;
            }
        }
    }

    public DeviceAdapterCreator() {
        this(null);
    }

    private DeviceAdapterCreator(InstanceManager im) {
        // Must run before setHighDevices, because that setter reads highDevicesManaged to choose
        // between onSet and the field.
        setInstanceManager(im);
        // Create list of instances
        setHighDevices(new Hashtable<AdapteeDevice, ComponentInstance>());
    }

    public ComponentInstance getComponentInstance() {
        // The manager serves as the ComponentInstance; the result is null when the object was
        // built without one.
        return this.instanceManager;
    }

    Hashtable getHighDevices() {
        // Managed values come from the manager on every read, so the highDevices field is not
        // consulted in that case.
        return this.highDevicesManaged ? (Hashtable) instanceManager.onGet(this, "highDevices") : this.highDevices;
    }

    void setHighDevices(Hashtable highDevices) {
        if(this.highDevicesManaged)
            instanceManager.onSet(this, "highDevices", highDevices);
        else
            this.highDevices = highDevices;
    }

    Factory getDeviceFactory() {
        return this.deviceFactoryManaged ? (Factory) instanceManager.onGet(this, "deviceFactory") : this.deviceFactory;
    }

    void setDeviceFactory(Factory deviceFactory) {
        if(this.deviceFactoryManaged)
            instanceManager.onSet(this, "deviceFactory", deviceFactory);
        else
            this.deviceFactory = deviceFactory;
    }
}
