/*
 * Creates a mock device named producer2 when the bundle starts and deactivates it when the bundle
 * stops; stop relies on the device created by start.
 */
package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    private MockDeviceImpl myDevice;

    public Activator() {
        super();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        myDevice = new MockDeviceImpl("producer2",context);
        myDevice.activate();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        myDevice.deactivate();
    }
}
