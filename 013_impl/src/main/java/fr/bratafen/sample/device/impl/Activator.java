/*
 * Bundle lifecycle hook: start builds one mock device named producer1 and activates it, and stop
 * deactivates that same instance.
 */
package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private MockDeviceImpl myDevice;

	@Override
	public void start(BundleContext context) throws Exception {
		myDevice = new MockDeviceImpl("producer1", context);
		myDevice.activate();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		myDevice.deactivate();
	}


}
