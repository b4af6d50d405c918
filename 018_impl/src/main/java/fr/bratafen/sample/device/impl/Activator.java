/*
 * Publishes a single mock device as an OSGi service: the constructor builds it, and bundle start
 * registers it under the Device interface with its identifier and type as service properties.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	private Device myDevice;

    public Activator()
    {
        myDevice = new MockDeviceImpl("mock1-1");
    }
	
	
	public void start(BundleContext context) throws Exception {
        Dictionary<String, String> properties = new Hashtable<String, String>();
        // These properties let consumers select this device with service filters.
        properties.put("identifier", myDevice.getIdentifier());
        properties.put("type", myDevice.getType());
        context.registerService(Device.class, myDevice, properties);
	}


	/**
	 * The framework unregisters services registered through this context when the bundle stops.
	 */
	public void stop(BundleContext context) throws Exception {
	}

}
