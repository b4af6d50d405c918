/*
 * A mock device that produces a random power reading in watts about every ten seconds on its own
 * thread and passes each reading to a measurement handler. Each field is read and written through
 * an accessor pair that delegates to the iPOJO InstanceManager when the manager registered that
 * field name, and otherwise uses the plain field. Each public method calls its private Impl
 * counterpart, wrapping it in onEntry, onExit and onError callbacks only when the manager
 * registered that method name. activate starts the generator thread, run loops while that thread
 * is still the stored generator, and deactivate clears the stored thread so the loop ends.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementHandler;

import java.util.Random;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class MockDeviceImpl implements Device, Runnable, Pojo {

  /**
   * Passing no manager leaves every Managed and Intercepted flag false, so the object behaves as a
   * plain Java object.
   */
  public MockDeviceImpl () {
    super();
    _setInstanceManager(null);
  }

  private MockDeviceImpl (final InstanceManager imInstanceManager) {
    super();
    _setInstanceManager(imInstanceManager);
  }

  /**
   * Builds an instance with no manager, so the identifier is stored directly in the field.
   */
  public MockDeviceImpl (final String sIdentifier) {
    this(null, sIdentifier);
  }

  private MockDeviceImpl (final InstanceManager imInstanceManager,
      final String sIdentifier) {
    this(imInstanceManager);
    // The manager is installed first, so if it registered "identifier" the value goes to onSet
    // rather than into the field.
    writeIdentifier(sIdentifier);
  }

  
  /**
   * Set once in _setInstanceManager; when true, the accessors never touch the field and the value
   * lives with the manager.
   */
  private boolean identifierManaged;
  private String identifier;
  String readIdentifier() {
    if (!identifierManaged) {
      return identifier;
    }
    // The cast assumes the manager returns a String for this field name.
    return (String) instanceManager.onGet(this, "identifier");
  }
  void writeIdentifier(final String _identifier) {
    if (!identifierManaged) {
      identifier = _identifier;
    } else {
      instanceManager.onSet(this, "identifier", _identifier);
    }
  }
  private boolean measureGeneratorManaged;
  private Thread measureGenerator;
  Thread readMeasureGenerator() {
    if (!measureGeneratorManaged) {
      return measureGenerator;
    }
    return (Thread) instanceManager.onGet(this, "measureGenerator");
  }
  void writeMeasureGenerator(final Thread _measureGenerator) {
    if (!measureGeneratorManaged) {
      measureGenerator = _measureGenerator;
    } else {
      instanceManager.onSet(this, "measureGenerator", _measureGenerator);
    }
  }
  private boolean myMeasurementHandlerManaged;
  private MeasurementHandler myMeasurementHandler;
  MeasurementHandler readMyMeasurementHandler() {
    if (!myMeasurementHandlerManaged) {
      return myMeasurementHandler;
    }
    return (MeasurementHandler) instanceManager.onGet(this, "myMeasurementHandler");
  }
  void writeMyMeasurementHandler(final MeasurementHandler _myMeasurementHandler) {
    if (!myMeasurementHandlerManaged) {
      myMeasurementHandler = _myMeasurementHandler;
    } else {
      instanceManager.onSet(this, "myMeasurementHandler", _myMeasurementHandler);
    }
  }
  private boolean lastMeasurementManaged;
  private Measurement lastMeasurement;
  Measurement readLastMeasurement() {
    if (!lastMeasurementManaged) {
      return lastMeasurement;
    }
    return (Measurement) instanceManager.onGet(this, "lastMeasurement");
  }
  void writeLastMeasurement(final Measurement _lastMeasurement) {
    if (!lastMeasurementManaged) {
      lastMeasurement = _lastMeasurement;
    } else {
      instanceManager.onSet(this, "lastMeasurement", _lastMeasurement);
    }
  }
  boolean getIdentifierIntercepted;
  public String getIdentifier() {
    if (!getIdentifierIntercepted) {
      return getIdentifierImpl();
    }

    // Method entry
    try {
      // An empty argument array, because getIdentifier takes no parameters.
      instanceManager.onEntry(this, "getIdentifier", new Object[] {});
      // Method body
      final String res = getIdentifierImpl();
      // Method exit
      instanceManager.onExit(this, "getIdentifier", res);
      return res;
    } catch (final Throwable th) {
      // The manager is told of the failure, and the same Throwable is then rethrown so callers
      // still see it.
      instanceManager.onError(this, "getIdentifier", th);
      throw th;
    }
  }
  private String getIdentifierImpl() {
    return readIdentifier();
  }
  boolean getTypeIntercepted;
  public String getType() {
    if (!getTypeIntercepted) {
      return getTypeImpl();
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "getType", new Object[] {});
      // Method body
      final String res = getTypeImpl();
      // Method exit
      instanceManager.onExit(this, "getType", res);
      return res;
    } catch (final Throwable th) {
      instanceManager.onError(this, "getType", th);
      throw th;
    }
  }
  private String getTypeImpl() {
    // A fixed constant for every instance, independent of any field.
    return "Mock";
  }
  boolean getStateIntercepted;
  public String getState() {
    if (!getStateIntercepted) {
      return getStateImpl();
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "getState", new Object[] {});
      // Method body
      final String res = getStateImpl();
      // Method exit
      instanceManager.onExit(this, "getState", res);
      return res;
    } catch (final Throwable th) {
      instanceManager.onError(this, "getState", th);
      throw th;
    }
  }
  private String getStateImpl() {
    // A fixed state; nothing in this class changes it when the generator stops.
    return "Functional";
  }
  boolean getLastMeasureIntercepted;
  public Measurement getLastMeasure() {
    if (!getLastMeasureIntercepted) {
      return getLastMeasureImpl();
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "getLastMeasure", new Object[] {});
      // Method body
      final Measurement res = getLastMeasureImpl();
      // Method exit
      instanceManager.onExit(this, "getLastMeasure", res);
      return res;
    } catch (final Throwable th) {
      instanceManager.onError(this, "getLastMeasure", th);
      throw th;
    }
  }
  private Measurement getLastMeasureImpl() {
    // Returns null until the generator loop has stored its first measurement.
    return readLastMeasurement();
  }
  boolean activateIntercepted;
  public void activate() {
    if (!activateIntercepted) {
      activateImpl();
      return;
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "activate", new Object[] {});
      // Method body
      activateImpl();
      // Method exit
      instanceManager.onExit(this, "activate", null);
    } catch (final Throwable th) {
      instanceManager.onError(this, "activate", th);
      throw th;
    }
  }
  private void activateImpl() {
    // The null check means a second activate while running starts no extra thread; after
    // deactivate clears the field, the next activate creates a fresh one.
    if (readMeasureGenerator() == null) {
      // The thread runs this object's run(), so the loop also passes through interception when
      // "run" is registered.
      writeMeasureGenerator(new Thread(this));
      readMeasureGenerator().start();  
    }
  }
  boolean deactivateIntercepted;
  public void deactivate() {
    if (!deactivateIntercepted) {
      deactivateImpl();
      return;
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "deactivate", new Object[] {});
      // Method body
      deactivateImpl();
      // Method exit
      instanceManager.onExit(this, "deactivate", null);
    } catch (final Throwable th) {
      instanceManager.onError(this, "deactivate", th);
      throw th;
    }
  }
  private void deactivateImpl() {
    // The generator loop stops once it sees its thread is no longer the current one
    writeMeasureGenerator(null);  
  }
  boolean runIntercepted;
  public void run() {
    if (!runIntercepted) {
      runImpl();
      return;
    }

    // Method entry
    try {
      instanceManager.onEntry(this, "run", new Object[] {});
      // Method body
      runImpl();
      // Method exit
      instanceManager.onExit(this, "run", null);
    } catch (final Throwable th) {
      instanceManager.onError(this, "run", th);
      throw th;
    }
  }
  private void runImpl() {
    final Thread myThread = Thread.currentThread();
    // Compares by identity. Example: activate stores T1 and deactivate writes null, so T1's next
    // check sees null, not T1, and exits. If activate then stores T2 before T1 wakes, T1 sees T2
    // and exits while T2 keeps generating.
    while (readMeasureGenerator() == myThread) {
      // nextFloat lies in [0,1), so the value lies in [0,1000). For example, 0.25 gives 250.0 W,
      // stamped with the current epoch milliseconds.
      writeLastMeasurement(new Measurement(this, new Random().nextFloat() * 1000, "Watt", System.currentTimeMillis()));
      // Reads the measurement back through the accessor, so the handler receives the value as
      // stored, through the manager if that field is managed.
      readMyMeasurementHandler().newMeasure(readLastMeasurement());
      try {
        synchronized (this) {
          // wait releases this object's monitor. Nothing shown calls notify, so iterations are
          // spaced about ten seconds apart, and a deactivate takes effect only when the thread
          // wakes.
          this.wait(10000);  
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  InstanceManager instanceManager;
  /**
   * A null manager returns early, so no flag is set. Otherwise each flag is switched on only when
   * its exact name appears in the manager's sets.
   */
  private void _setInstanceManager(final InstanceManager im) {
    if (im == null) {
      return;
    }
    instanceManager = im;
    // A null set of fields leaves every field on direct access. Method interception is decided
    // separately below.
    final Set registredFields = instanceManager.getRegistredFields();
    if (registredFields != null) {
      if (registredFields.contains("identifier")) {
        identifierManaged = true;
      }
      if (registredFields.contains("lastMeasurement")) {
        lastMeasurementManaged = true;
      }
      if (registredFields.contains("measureGenerator")) {
        measureGeneratorManaged = true;
      }
      if (registredFields.contains("myMeasurementHandler")) {
        myMeasurementHandlerManaged = true;
      }
    }
    // Names missing from this set keep a direct call to the Impl method with no callbacks.
    final Set registredMethods = instanceManager.getRegistredMethods();
    if (registredMethods != null) {
      if (registredMethods.contains("getIdentifier")) {
        getIdentifierIntercepted = true;
      }
      if (registredMethods.contains("getType")) {
        getTypeIntercepted = true;
      }
      if (registredMethods.contains("getState")) {
        getStateIntercepted = true;
      }
      if (registredMethods.contains("getLastMeasure")) {
        getLastMeasureIntercepted = true;
      }
      if (registredMethods.contains("activate")) {
        activateIntercepted = true;
      }
      if (registredMethods.contains("deactivate")) {
        deactivateIntercepted = true;
      }
      if (registredMethods.contains("run")) {
        runIntercepted = true;
      }
    }
  }
  /**
   * Exposes the manager as the component instance; this is null for objects built by the public
   * constructors.
   */
  public ComponentInstance getComponentInstance() {
    return instanceManager;
  }
}
