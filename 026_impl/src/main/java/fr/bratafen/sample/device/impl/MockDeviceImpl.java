/*
 * Simulates a power-metering device: once activated, a background thread makes a random wattage
 * reading every ten seconds, keeps it for getLastMeasure, and passes it to an OSGi
 * MeasurementHandler service whose identifier starts with consumer1. activate starts a thread only
 * when none is recorded, and deactivate clears that field to end the loop.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementHandler;

import java.util.Collection;
import java.util.Random;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class MockDeviceImpl implements Device, Runnable {

	private String identifier;
	private Thread measureGenerator;
	private BundleContext myContext;
	private Measurement lastMeasurement;

	public MockDeviceImpl(String identifier, BundleContext context) {
		this.myContext = context;
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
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
		return this.lastMeasurement;
	}

	/**
	 * Synchronized so that two concurrent calls cannot both see null and start two threads.
	 */
	public synchronized void activate() {
		if (this.measureGenerator == null) {
			this.measureGenerator = new Thread(this);
			this.measureGenerator.start();
		}

	}

	public synchronized void deactivate() {
		// The loop stops at its next check, after the current wait ends, and a later activate can
		// start a new thread.
		this.measureGenerator = null;
	}

	@Override
	public void run() {
		// Keeps generating until deactivate() replaces the generator thread
		Thread mg = Thread.currentThread();
		while (this.measureGenerator == mg) {
			// The reading lies in [0, 1000) watts; for example, nextFloat 0.25 gives 250.
			this.lastMeasurement = new Measurement(this, 1000 * new Random().nextFloat(), "Watt",
					System.currentTimeMillis());

			ServiceReference<MeasurementHandler> sr;
			try {
				Collection<ServiceReference<MeasurementHandler>> srs = this.myContext
						.getServiceReferences(MeasurementHandler.class, "(identifier=consumer1*)");
				if (srs != null && !srs.isEmpty()) {
					// Only the first matching service gets the reading.
					sr = srs.iterator().next();
					MeasurementHandler myMeasurementHandler = this.myContext.getService(sr);
					myMeasurementHandler.newMeasure(this.lastMeasurement);
					this.myContext.ungetService(sr);
				}
			} catch (InvalidSyntaxException e) {
				e.printStackTrace();
			}
			try {
				synchronized (this) {
					// wait needs this object's monitor, and it pauses for up to 10 seconds between
					// readings.
					this.wait(10000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
