// Stand-in for the low-level devices behind AdapteeDevice: one per entry of the start's setting
// adaptee.devices, "<UUID>:<model>" entries separated by commas. They go when this bundle stops.
package fr.bratafen.sample.adaptee.stub;

import fr.bratafen.sample.adaptee.AdapteeDevice;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class LowDevice implements AdapteeDevice, BundleActivator {

    private String uuid;
    private String model;

    public LowDevice() {
    }

    LowDevice(String uuid, String model) {
        this.uuid = uuid;
        this.model = model;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        String devices = context.getProperty("adaptee.devices");
        if (devices == null) {
            return;
        }
        for (String device : devices.split(",")) {
            String[] fields = device.trim().split(":");
            context.registerService(AdapteeDevice.class, new LowDevice(fields[0], fields[1]), null);
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getMetadata(String key) {
        return "model".equals(key) ? model : null;
    }
}
