package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator that registers a mock device as a Producer and starts its measurements.
 * 
 */
public class Activator implements BundleActivator {
	private MockDeviceImpl myDevice;
	public Activator() {
	}
	
	public void start(BundleContext context) throws Exception {
		// Constructing the device registers its Producer service; activate() then starts the
		// measurement thread.
		myDevice = new MockDeviceImpl("producer3", context);
		myDevice.activate();
	}

	public void stop(BundleContext context) throws Exception {
		// The measurement thread exits only after its current wait ends.
		myDevice.deactivate();
	}
}
