/*
 * Once the bundle starts, it listens for measure events and prints each one's identifier, value
 * and unit to standard output.
 */
package fr.bratafen.sample.device.impl;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class Activator implements BundleActivator, EventHandler {

	@Override
	public void start(BundleContext context) throws Exception {
		Dictionary<String, Object> dico = new Hashtable<>();
		// The trailing wildcard matches every subtopic of fr/bratafen/measures.
		dico.put(EventConstants.EVENT_TOPIC, new String[] { "fr/bratafen/measures/*" });
		// Registering the handler as a service with a topic filter makes any Event Admin deliver
		// matching events to handleEvent.
		context.registerService(EventHandler.class, this, dico);
	}

	@Override
	public void stop(BundleContext context) throws Exception {		
	}

	@Override
	public void handleEvent(Event event) {
		// Each event must carry identifier, value and unit properties, because getProperty returns
		// null for an absent one and toString would then throw.
		String identifier = event.getProperty("identifier").toString();
		String value = event.getProperty("value").toString();
		String unit = event.getProperty("unit").toString();
		
		System.out.println("New measure [" + identifier + "]= " + value + " " + unit);
	}

}
