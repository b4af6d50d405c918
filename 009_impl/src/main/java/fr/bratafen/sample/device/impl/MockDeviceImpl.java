/*
 * Simulates a power-measuring device. activate starts a background thread that, every ten seconds,
 * creates a random reading in watts, stores it as the last measurement and posts it through
 * EventAdmin when that service is registered. deactivate clears the thread field, which the loop
 * checks in order to stop.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Random;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.EventAdmin;

/**
 * Implementation de la classe de Mock pour des tests.
 */
public class MockDeviceImpl implements  Device, Runnable {
	private String identifier;
	private Thread measureGenerator;
    private BundleContext myContext;
    private Measurement lastMeasurement;

	public MockDeviceImpl(String identifier, BundleContext context){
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

    public synchronized void activate() {
		// The null check means repeated activate calls start only one generator thread.
		if (this.measureGenerator==null){
			this.measureGenerator=new Thread(this);
			this.measureGenerator.start();
		}
	}

	public synchronized void deactivate() {
		// Clearing the field ends the loop at its next check, which can come up to ten seconds
		// later.
		this.measureGenerator=null;
	}

	public void run() {
		Thread mg=Thread.currentThread();
		// Keeps looping only while this thread is still the recorded generator, so after
		// deactivate followed by activate the old thread exits.
		while (this.measureGenerator==mg) {
            // creer une nouvelle mesure aleatoire
			this.lastMeasurement = new Measurement(this, new Random().nextFloat()*1000, "Watt",System.currentTimeMillis());
			// publier la mesure via l'EventAdmin s'il est disponible
			ServiceReference<EventAdmin> sr = this.myContext.getServiceReference(EventAdmin.class);
			// With no EventAdmin registered, the measurement is still stored but not published.
			if (sr!=null){
				EventAdmin eventAdmin = this.myContext.getService(sr);
				eventAdmin.postEvent(this.lastMeasurement);
				this.myContext.ungetService(sr);
			}
			// set de una attente de 10s
			try {
				// The wait must hold this object's monitor; nothing here notifies, so each cycle
				// waits the full 10000 ms.
				synchronized (this) {this.wait(10000);}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
