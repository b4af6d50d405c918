package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.eventing.MeasurementProducer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * {@link BundleActivator} for consumer
 *
 */
public class Activator implements BundleActivator{

	private ProducerTracker pTracker;
	private Consumer myConsumer;
	/**
	 * Service tracker of {@link MeasurementProducer}.
	 *
	 */
	public class ProducerTracker extends ServiceTracker<MeasurementProducer, MeasurementProducer>{
		/**
		 * Constructor of ServiceTracker
		 * @param context
		 * @param filter selects the tracked producers
		 */
		public ProducerTracker(BundleContext context, Filter filter) {
			// With a null customizer the tracker acts as its own customizer, so the overridden
			// addingService and removedService below are the ones called.
			super(context, filter, null);
		}

		@Override
		public MeasurementProducer addingService(ServiceReference<MeasurementProducer> reference) {
			MeasurementProducer producer = context.getService(reference);
			// register myConsumer as a new consumer of notification
			producer.addListener(myConsumer);
			// Returning the producer rather than null makes the tracker keep it, and this same
			// object is later passed to removedService.
			return producer;
		}

		@Override
		public void removedService(ServiceReference<MeasurementProducer> reference, MeasurementProducer service) {
			service.removeListener(myConsumer);
		}
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		myConsumer = new Consumer("consumer1");
		myConsumer.activate(context);
		//activate service tracker to track Producer service and join myConsumer, to be notified
		pTracker = new ProducerTracker(context,context.createFilter("(&(objectClass=" + MeasurementProducer.class.getName() + ")(identifier=producer1*))"));
		// Opening can call addingService at once for producers already registered, so myConsumer
		// must be set before this line.
		pTracker.open();
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		myConsumer.deactivate(context);
		// close the tracker while myConsumer is still set, so it is removed from the producers
		pTracker.close();
		myConsumer = null;
	}
}
