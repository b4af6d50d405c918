/*
 * Runs a background polling loop that, once activated, reads the device's last measurement every
 * ten seconds and prints it. Each field read or write and each callback goes through the
 * InstanceManager only when the manager has registered that field or method name; otherwise it
 * uses the plain field or body. The flags are set once in setInstanceManager, so they must be set
 * before activate. Deactivate clears the thread reference, which ends the loop.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class Consumer implements Runnable, Pojo {
  // Mandatory contract
  InstanceManager instanceManager;
  /**
   * Each flag starts false and becomes true only in setInstanceManager; false means direct field
   * access or a plain method call.
   */
  private boolean measureGetterIntercepted;
  private boolean myDeviceIntercepted;
  boolean activateIntercepted;
  boolean deactivateIntercepted;
  boolean runIntercepted;
  boolean newMeasureIntercepted;

  // Real implementation
  private volatile Thread measureGetter;
  // iPOJO Dependency
  private Device myDevice;

  Thread getMeasureGetter() {
    // When intercepted, the value comes from instanceManager.onGet and the local field is not
    // read.
    return !measureGetterIntercepted ? measureGetter : (Thread) instanceManager
        .onGet(this, "measureGetter");
  }

  void setMeasureGetter(Thread thread) {
    if (!measureGetterIntercepted) {
      this.measureGetter = thread;
    } else {
      instanceManager.onSet(this, "measureGetter", thread);
    }
  }

  Device getMyDevice() {
    return !myDeviceIntercepted ? myDevice : (Device) instanceManager.onGet(this, "myDevice");
  }

  void setMyDevice(Device dev) {
    if (!myDeviceIntercepted) {
      this.myDevice = dev;
    } else {
      instanceManager.onSet(this, "myDevice", dev);
    }
  }

  public Consumer() {
    // Passing null makes setInstanceManager return early, so every flag stays false and nothing is
    // intercepted.
    this(null);
  }

  private Consumer(InstanceManager im) {
    setInstanceManager(im);
  }

  /**
   *
   * @callback of ipojo
   */
  public void activate() {
    if (!activateIntercepted) {
      doActivate();
    } else {
      try {
        // The same wrapper is used for every callback: onEntry, then the body, then onExit; any
        // Throwable is reported to onError and thrown again.
        instanceManager.onEntry(this, "activate", new Object[0]);
        doActivate();
        instanceManager.onExit(this, "activate", null);
      } catch (Throwable e) {
        instanceManager.onError(this, "activate", e);
        throw e;
      }
    }
  }

  private void doActivate() {
    // A thread is started only when none is held, so calling activate twice does not start a
    // second loop.
    if (getMeasureGetter() == null) {
      setMeasureGetter(new Thread(this));
      getMeasureGetter().start();
    }
  }

  /**
   *
   * @callback of ipojo
   */
  public void deactivate() {
    if (!deactivateIntercepted) {
      doDeactivate();
    } else {
      try {
        instanceManager.onEntry(this, "deactivate", new Object[0]);
        doDeactivate();
        instanceManager.onExit(this, "deactivate", null);
      } catch (Throwable e) {
        instanceManager.onError(this, "deactivate", e);
        throw e;
      }
    }
  }

  private void doDeactivate() {
    // The thread is neither interrupted nor notified, so the loop ends only after its current wait
    // returns, up to ten seconds later.
    setMeasureGetter(null);
  }

  @Override
  public void run() {
    if (!runIntercepted) {
      doRun();
    } else {
      try {
        instanceManager.onEntry(this, "run", new Object[0]);
        doRun();
        instanceManager.onExit(this, "run", null);
      } catch (Throwable e) {
        instanceManager.onError(this, "run", e);
        throw e;
      }
    }
  }

  private void doRun() {
    Thread t = Thread.currentThread();
    // The loop runs only while measureGetter still holds this thread; deactivate
    // clears it, and a later activate installs a new thread, so the old loop ends.
    while (getMeasureGetter() == t) {
      // Assumes myDevice is already set; getLastMeasure may return null, which doNewMeasure
      // ignores.
      Measurement m = getMyDevice().getLastMeasure();
      newMeasure(m);
      try {
        synchronized (this) {
          // Waits up to 10000 ms; a notify on this object wakes it early, and an interrupt is
          // printed and the loop checks its thread again.
          wait(10000);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  private void newMeasure(Measurement m) {
    if (!newMeasureIntercepted) {
      doNewMeasure(m);
    } else {
      try {
        // The key is the method name plus its parameter type after '$', and it must match the
        // string checked in setInstanceManager.
        instanceManager.onEntry(this, "newMeasure$fr_bratafen_sample_device_Measurement",
            new Object[] {m});
        doNewMeasure(m);
        instanceManager.onExit(this, "newMeasure$fr_bratafen_sample_device_Measurement", null);
      } catch (Throwable e) {
        instanceManager.onError(this, "newMeasure$fr_bratafen_sample_device_Measurement", e);
        throw e;
      }
    }
  }

  private void doNewMeasure(Measurement m) {
    // A missing measurement prints nothing.
    if (m == null) {
      return;
    }
    System.out.println("New measure [" + m.getSource().getIdentifier() + "]= " + m.getValue()
        + " " + m.getUnit());
  }

  private void setInstanceManager(InstanceManager im) {
    if (im == null) {
      return;
    }
    this.instanceManager = im;
    // Field interception
    Set fields = instanceManager.getRegistredFields();
    if (fields != null) {
      if (fields.contains("measureGetter")) {
        this.measureGetterIntercepted = true;
      }
      if (fields.contains("myDevice")) {
        this.myDeviceIntercepted = true;
      }
    }
    // Methods interception
    Set methods = instanceManager.getRegistredMethods();
    if (methods != null) {
      if (methods.contains("activate")) {
        this.activateIntercepted = true;
      }
      if (methods.contains("deactivate")) {
        this.deactivateIntercepted = true;
      }
      if (methods.contains("run")) {
        this.runIntercepted = true;
      }
      if (methods.contains("newMeasure$fr_bratafen_sample_device_Measurement")) {
        this.newMeasureIntercepted = true;
      }
    }
  }

  public ComponentInstance getComponentInstance() {
    // Returns null when the object was built with the no-argument constructor.
    return instanceManager;
  }
}
