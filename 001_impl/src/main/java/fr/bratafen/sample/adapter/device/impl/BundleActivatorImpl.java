/*
 * Makes each AdapteeDevice service in the registry available as a Device service. On start, a
 * tracker watches for AdapteeDevice services and wraps each one in a DeviceAdapterImpl. The
 * adapter is registered with its identifier and type as properties. The registration is kept as
 * the tracked object, so removal can unregister the adapter and release the adaptee.
 */
package fr.bratafen.sample.adapter.device.impl;

import fr.bratafen.sample.adaptee.AdapteeDevice;
import fr.bratafen.sample.device.Device;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class BundleActivatorImpl implements BundleActivator {

  private AdapteeTracker adapteeTracker;

  private class AdapteeTracker extends ServiceTracker {
    public AdapteeTracker(BundleContext ctx) {
      // Passing a null customizer makes the tracker call this subclass's own addingService and
      // removedService.
      super(ctx, AdapteeDevice.class.getName(), null);
    }

    public Object addingService(ServiceReference ref) {
      AdapteeDevice adaptee = (AdapteeDevice) context.getService(ref);

      // task to do for each complext device
      Device adapter = new DeviceAdapterImpl(adaptee);


      Dictionary properties = new Hashtable();
      properties.put("identifier", adapter.getIdentifier());
      properties.put("type", adapter.getType());
      // The returned registration becomes the svc argument later given to removedService.
      return context.registerService(Device.class.getName(), adapter, properties);
    }


    public void removedService(ServiceReference ref, Object svc) {
      ServiceRegistration reg = (ServiceRegistration) svc;
      // The adapter is withdrawn before the adaptee is released.
      reg.unregister();
      context.ungetService(ref);
    }
  }

  @Override
  public void start(BundleContext context) throws Exception {
    adapteeTracker = new AdapteeTracker(context);
    adapteeTracker.open();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Closing calls removedService for every adaptee still tracked.
    adapteeTracker.close();
  }
}
