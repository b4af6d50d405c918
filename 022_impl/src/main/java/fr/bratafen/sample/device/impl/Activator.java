/*
 * Reports Device services to the console: at start it looks up a Device registered with type Mock,
 * and afterwards a service listener prints each Device registration and unregistering event. The
 * context saved in start is reused by the listener to fetch the service behind each event.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator, ServiceListener {

	private BundleContext myContext;

	@Override
	public void start (BundleContext context) throws Exception {
		// Assigned before the listener is added, since serviceChanged reads it.
		this.myContext = context;
		context.addServiceListener(this,"(objectClass=" + Device.class.getName() + ")");
		/**
		 * Search for the mock device if it exists at starting time
		 */
		Collection<ServiceReference<Device>> sr = context.getServiceReferences(Device.class, "(type=Mock)");
		// Only the first reference returned is used when several match.
		if (sr!= null && !sr.isEmpty()) {
			Device myDevice = context.getService(sr.iterator().next());
			System.out.println("I found a mock device with identifer= "+myDevice.getIdentifier());
		}
		else {
			System.out.println("I found no mock device at that time");
		}

	}

	@Override
	public void stop (BundleContext context) throws Exception {
	}

	@Override
	public void serviceChanged (ServiceEvent event) {
		ServiceReference<?> sr = event.getServiceReference();
		Device myDevice = (Device) myContext.getService(sr);
		if (event.getType() == ServiceEvent.REGISTERED) {
			System.out.println("I found a mock device with identifer= "+myDevice.getIdentifier());
		}
		// During UNREGISTERING the service is still available, so its identifier can be read.
		if (event.getType() == ServiceEvent.UNREGISTERING) {
			System.out.println("Mock device ["+ myDevice.getIdentifier() + "] is unregistering");

		}
	}

}
