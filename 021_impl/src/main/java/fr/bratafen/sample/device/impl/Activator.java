/*
 * On bundle start, looks up registered Device services whose type property is Mock and prints the
 * first one's identifier, or a notice when none exists yet.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {

        // The filter is evaluated only once, at start, so a mock device registered later is never
        // seen.
        Collection<ServiceReference<Device>> sr = context.getServiceReferences(Device.class, "(type=Mock)");
        if (sr != null && !sr.isEmpty()) {
            // With several matches, only the first reference the collection's iterator yields is
            // used.
            Device myDevice = context.getService(sr.iterator().next());
            System.out.println("I found a mock device with identifer= " + myDevice.getIdentifier());

        } else {
            System.out.println("I found no mock device at that time");
        }

    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
