/*
 * On bundle start, finds the DeviceHandler services registered at that moment and hands each one
 * the same mock device kept in a field; nothing picks up handlers that appear later, and stop does
 * no cleanup.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.DeviceHandler;

import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {
	private Device myDevice = new MockDeviceImpl("mock1WB1");

	public void start(BundleContext context) throws Exception {
		Collection<ServiceReference<DeviceHandler>> sr = context
				.getServiceReferences(DeviceHandler.class, null);

		if (sr != null && !sr.isEmpty()) {
			for (ServiceReference<DeviceHandler> serviceReference : sr) {
				DeviceHandler myDeviceHandler=context
						.getService(serviceReference);
				// Every handler gets the same device instance, not a copy.
				myDeviceHandler.handle(myDevice);
			}
		} else {
			System.out.println("I found no device listener at that time");
		}
	}

	public void stop(BundleContext context) throws Exception {
		
	}
}
