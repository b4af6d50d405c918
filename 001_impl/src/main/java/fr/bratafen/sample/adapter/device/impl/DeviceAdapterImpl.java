/*
 * Adapts an AdapteeDevice to the Device interface, deriving identifier and type from the wrapped
 * device.
 */
package fr.bratafen.sample.adapter.device.impl;

import fr.bratafen.sample.adaptee.AdapteeDevice;
import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

public class DeviceAdapterImpl implements Device {

  AdapteeDevice lowDevice;

  public DeviceAdapterImpl(AdapteeDevice lowDevice) {
    this.lowDevice = lowDevice;
  }

  @Override
  public String getIdentifier() {
    // For example, UUID "abc" gives "abc_adapted".
    return this.lowDevice.getUUID() + "_adapted";
  }

  @Override
  public String getType() {
    // Uses the adaptee's "model" metadata.
    return this.lowDevice.getMetadata("model") + " WRAPPER";
  }

  @Override
  public String getState() {
    // Constant; the adaptee is not queried.
    return "Functional";
  }

  @Override
  public Measurement getLastMeasure() {
    return null;
  }
}
