package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Consumer activator
 *
 */
public class Activator implements BundleActivator {

	private Consumer myConsumer;
	
	/** Start the consumer
	 * @throws Exception 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext) 
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Each start builds a fresh Consumer, so no thread state carries over from an earlier
		// start; stop relies on start having set this field.
		myConsumer = new Consumer();
		myConsumer.activate(context);
	}

	/** Stop the consumer
	 * @throws Exception 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext) 
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		myConsumer.deactivate(context);
	}


}
