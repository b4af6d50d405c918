package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Measurement;
import fr.bratafen.sample.device.eventing.MeasurementListener;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;

/**
 * Listener of {@link MeasurementProducer} service.
 *
 */
public class Consumer implements MeasurementListener{

	private String identifier;

	public Consumer(String identifier){
		this.identifier = identifier;
	}

	/**
	 * Method used to activate this consumer. It register a new MeasurementListener service.
	 * @param context used to register service
	 */
	public void activate(BundleContext context) throws Exception{
		Dictionary<String, Object> props = new Hashtable<String, Object>();
		// Hashtable rejects null values, so a null identifier fails here with a
		// NullPointerException.
		props.put("identifier", identifier);
		// The returned registration is not kept, so this service stays published until the
		// framework unregisters it when the bundle stops.
		context.registerService(MeasurementListener.class, this, props);
	}

	/**
	 * Method used to deactivate this consumer. It does nothing; the framework unregisters the
	 * service when the bundle is stopped.
	 * @param context of the bundle
	 * @throws Exception
	 */
	public void deactivate(BundleContext context) throws Exception{

	}

	@Override
	public void newMeasure(Measurement measurement) {
		System.out.println("New measure ["+measurement.getSource().getIdentifier()+"]= "+measurement.getValue()+" "+measurement.getUnit());
	}

}
