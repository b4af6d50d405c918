package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.DeviceHandler;

import java.util.Collection;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Hands one mock device to every DeviceHandler service, both those present at start and those
 * registered later, and frees it from each on stop.
 */
public class Activator implements BundleActivator, ServiceListener
{
    // Get the context.
    private BundleContext myContext;
    // Create a new mock device.
    private Device myDevice = new MockDeviceImpl("mock1");

    /**
     * Called when the bundle is started so we can register the listener and
     * hand our device to the handlers already available.
     */
    public void start(BundleContext context) throws Exception
    {
        // Kept for serviceChanged, which gets no context of its own.
        myContext = context;
        // add the listener to the current bundle instance
        context.addServiceListener(this, "(objectClass=" + DeviceHandler.class.getName() + ")");
        Collection<ServiceReference<DeviceHandler>> sr = context.getServiceReferences(DeviceHandler.class, null);
        if (sr != null && !sr.isEmpty())
        {
            for (ServiceReference<DeviceHandler> serviceReference : sr)
            {
                DeviceHandler myDeviceHandler = context.getService(serviceReference);
                myDeviceHandler.handle(myDevice);
            }
        }
        else
        {
            System.out.println("I found no device listener at that time");
        }
    }

    public void stop(BundleContext context) throws Exception
    {
        Collection<ServiceReference<DeviceHandler>> sr = context.getServiceReferences(DeviceHandler.class, null);
        if (sr != null)
        {
            for (ServiceReference<DeviceHandler> serviceReference : sr)
            {
                DeviceHandler myDeviceHandler = context.getService(serviceReference);
                myDeviceHandler.free(myDevice);
            }
        }
    }

    /**
     * Called when a new service has been published or service has been
     * withdrawn.
     */
    public void serviceChanged(ServiceEvent event)
    {
        ServiceReference<?> sr = event.getServiceReference();
        // The cast relies on the listener filter, which only lets DeviceHandler services through.
        DeviceHandler myDeviceHandler = (DeviceHandler) myContext.getService(sr);
        // Only newly registered handlers receive the device; other event types are ignored.
        if (event.getType() == ServiceEvent.REGISTERED)
        {
            myDeviceHandler.handle(myDevice);
        }
    }
}
