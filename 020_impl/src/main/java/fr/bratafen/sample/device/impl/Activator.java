package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * This class is an activator for the mock device bundle. This bundle exposes a
 * mock device implementation, as a service.
 * 
 */
public class Activator implements BundleActivator {
  /**
   * This is the mock device instance, registered as an OSGi service.
   */
  private Device myDevice = new MockDeviceImpl("mock1");
  
  @Override
  public void start(BundleContext context) throws Exception {
    // Hashtable rejects nulls, so a null identifier or type throws NullPointerException before
    // registration.
    Dictionary<String, String> properties = new Hashtable<String, String>();
    properties.put("identifier", myDevice.getIdentifier());
    properties.put("type", myDevice.getType());
    context.registerService(Device.class, myDevice, properties);
    
  }

  /**
   * Nothing to do here: the framework unregisters this bundle's services when it stops.
   */
  @Override
  public void stop(BundleContext context) throws Exception {
  }

}
