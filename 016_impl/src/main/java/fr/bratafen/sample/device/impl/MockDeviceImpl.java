package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Hashtable;
import java.util.Random;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.service.wireadmin.Producer;
import org.osgi.service.wireadmin.Wire;
import org.osgi.service.wireadmin.WireConstants;

/**
 * A mock device Producer that regularly produces a random power measurement.
 * 
 */
public class MockDeviceImpl implements Device, Producer, Runnable {
	private String identifier;
	private Thread measureGenerator;
	private Measurement lastMeasurement = null;

	private Wire[] wires;
	public Wire[] getWires() {
		return wires;
	}

	private synchronized void setWires(Wire[] wires) {
		this.wires = wires;
	}

	public MockDeviceImpl(String identifier, BundleContext context) {
		this.identifier = identifier;
		// create properties, and then register the Producer service
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		Class<?>[] flavors = { Measurement.class };
		// The flavors name what this Producer sends on its wires, and the PID identifies it to
		// Wire Admin.
		props.put(WireConstants.WIREADMIN_PRODUCER_FLAVORS, flavors);
		props.put(Constants.SERVICE_PID, identifier);
		context.registerService(Producer.class, this, props);
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getType() {
		return "Mock";
	}
	
	public String getState() {
		return "Functional";
	}

	public Measurement getLastMeasure() {
		return lastMeasurement;
	} 
	
	public synchronized void activate() {
		// Only one generator thread runs at a time; a second call while active does nothing.
		if (measureGenerator == null) {
			measureGenerator = new Thread(this);
			measureGenerator.start();
		}
	}

	public synchronized void deactivate() {
		// Clearing the field ends run() after its current wait of up to ten seconds, since nothing
		// notifies the thread.
		measureGenerator = null;
	}

	public void consumersConnected(Wire[] wires) {
		// just save the wires, we don't care if there are no wires
		setWires(wires);
	}

	/**
	 * Returns null until the first measurement exists.
	 */
	public Object polled(Wire wire) {
		return getLastMeasure();
	}

	@Override
	public void run() {
		// remember the generator thread; the loop ends once deactivate() replaces it
		Thread mg = Thread.currentThread();
		while (measureGenerator == mg) {
			// Power is uniform in [0, 1000) watts; nextFloat() of 0.25 gives 250.
			lastMeasurement = new Measurement(this, new Random().nextFloat() * 1000, "Watt", System.currentTimeMillis());

			// notify consumers this has changed
			// This will ensure wire.update() is called on each Wire connected to
			// this Producer
			synchronized (this) {
				if (wires != null) {
					for (int i = 0; i < wires.length; i++) {
						wires[i].update(lastMeasurement);
					}
				}
				// wait for 10 seconds before the next measurement
				try {
				// wait() releases the monitor, so setWires() and activate() are not blocked during
				// the pause.
				this.wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
