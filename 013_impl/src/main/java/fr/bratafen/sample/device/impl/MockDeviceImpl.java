/*
 * Simulates a device that reports power readings through OSGi. activate starts a background thread
 * and registers the object as a MeasurementProducer service tagged with its identifier. The thread
 * stores a random reading as the last measurement, hands it to each listener, then waits up to ten
 * seconds before repeating. deactivate clears the thread field, which ends the loop.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementListener;
import fr.bratafen.sample.device.eventing.MeasurementProducer;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.osgi.framework.BundleContext;

@SuppressWarnings("deprecation")
public class MockDeviceImpl implements Device, MeasurementProducer, Runnable {

	private String identifier;
	private BundleContext myContext;
	private Thread measureGenerator;
	private Measurement lastMeasurement;
	
	private List<MeasurementListener> listeners;

	public MockDeviceImpl(String identifier, BundleContext context) {
		this.myContext = context;
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getType() {
		return "Mock";
	}

	@Override
	public String getState() {
		return "Functional";
	}

	@Override
	public Measurement getLastMeasure() {
		return lastMeasurement;
	}

	public synchronized void activate() {
		listeners = new ArrayList<>();		
		// A repeated activate while the thread field is still set starts no second generator.
		if (measureGenerator == null) {
			measureGenerator = new Thread(this);
			measureGenerator.start();
		}
		

		Dictionary<String, String> properties = new Hashtable<>();
		properties.put("identifier", identifier);

		myContext.registerService(MeasurementProducer.class, this, properties);

	}

	public synchronized void deactivate() {
		measureGenerator = null;
	}

	@Override
	public void run() {

		Thread mg = Thread.currentThread();
		// Loops only while this thread is still the stored generator, so after deactivate it exits
		// once the current wait ends.
		while (measureGenerator == mg) {
			// nextFloat lies in [0, 1), so 0.25 gives 250 Watt, stamped with the current time in
			// milliseconds.
			lastMeasurement = new Measurement(this, new Random().nextFloat()*1000, "Watt", System.currentTimeMillis());

			// Holding the list lock keeps addListener and removeListener from changing it during
			// iteration.
			synchronized (listeners) {
				Iterator<MeasurementListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					MeasurementListener aListener = iterator.next();
					aListener.newMeasure(lastMeasurement);
				}
			}
			
			try {
				synchronized (this) {
					this.wait(10000);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void addListener(MeasurementListener consumer) {
		synchronized (listeners) {
			listeners.add(consumer);
		}
	}


	@Override
	public void removeListener(MeasurementListener consumer) {
		synchronized (listeners) {
			listeners.remove(consumer);
		}
	}
	

}
