/*
 * Creates a mock device named producer1 when the bundle starts. It registers the device in the
 * OSGi service registry as a Device, with that name as its identifier property, and stops the
 * device's measurements when the bundle stops.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private MockDeviceImpl myDevice;

    @Override
    public void start(BundleContext context) throws Exception {

        String name = "producer1";
        myDevice = new MockDeviceImpl(name);
        Dictionary<String, Object> properties = new Hashtable<>();
        properties.put("identifier", name);
        context.registerService(Device.class, myDevice, properties);
        // Started only after registration, so measurements begin once the service is published.
        myDevice.activate();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        myDevice.deactivate();
    }

}
