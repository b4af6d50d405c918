package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Collection;
import java.util.Iterator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * A simple device consumer
 *
 */
public class Consumer implements Runnable {
	
	private volatile Thread measureGetter;
	
	private BundleContext myContext;
	
	/** Start measure consumer
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext) 
	 */
	public void activate(BundleContext context) throws Exception {
		myContext = context;
		// A second activate without deactivate leaves the running thread alone.
		if (measureGetter == null) {
			measureGetter = new Thread(this);
			measureGetter.start();
		}
	}

	/** Stop measure consumer
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext) 
	 */
	public void deactivate(BundleContext context) throws Exception {
		measureGetter=null;
	}

	/**
	 * Get measure every 10 sec
	 */
	@Override
	public void run() {
		Thread mg=Thread.currentThread();
		// The loop runs only while the field still holds this thread; deactivate
		// clears it, so the loop ends after the current wait, up to 10 seconds later.
		while (measureGetter==mg) {
			// Get first device whose identifier starts with producer1
			try {
				// OSGi returns null, not an empty collection, when no service matches the filter.
				Collection<ServiceReference<Device>> sr=myContext.getServiceReferences(Device.class,"(identifier=producer1*)");
				if (sr!=null) {
					Iterator<ServiceReference<Device>> it = sr.iterator();
					if (it.hasNext()) {
						ServiceReference<Device> ref=it.next();
						Device myDevice=myContext.getService(ref);
						// Display measure
						newMeasure(myDevice.getLastMeasure());
						myContext.ungetService(ref);
					}
				}
			} catch (InvalidSyntaxException e) {
				e.printStackTrace();
			}
			// Wait 10 sec
			try {
				synchronized(this) {
					// Nothing in this class calls notify, so each pass waits the full 10000 ms.
					this.wait(10000); 
					// (10 secondes)
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * New measure
	 * @param measurement
	 */
	private void newMeasure(Measurement measurement) {
		if (measurement!=null) {
			System.out.println("New measure [" + measurement.getSource().getIdentifier() + "]= " + measurement.getValue() + " " + measurement.getUnit());
		}
	}

	
}
