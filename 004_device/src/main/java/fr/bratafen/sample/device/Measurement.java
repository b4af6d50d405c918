package fr.bratafen.sample.device;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.service.event.Event;

public class Measurement extends Event {

	/**
	 * Creates a measurement event published on the topic of the source device.
	 * 
	 * @param source the device that produced the measurement
	 * @param value the measured value
	 * @param unit the unit of the value
	 * @param timestamp the time of the measurement
	 */
	public Measurement(Device source, float value, String unit, long timestamp) {
		// The identifier becomes the last topic segment, so it must be valid topic syntax or Event
		// throws.
		super("fr/bratafen/measures/" + source.getIdentifier(), createProperties(source, value, unit, timestamp));
	}

	private static Dictionary<String, Object> createProperties(Device source, float value, String unit, long timestamp) {
		// event properties
		Dictionary<String, Object> dico = new Hashtable<>();
		dico.put(Device.DEVICE_PROPERTY_IDENTIFIER, source.getIdentifier());
		dico.put("source", source);
		// Value and timestamp are stored as strings, so handlers must parse them back.
		dico.put("value", Float.toString(value));
		// A null unit makes Hashtable throw NullPointerException.
		dico.put("unit", unit);
		dico.put("timestamp", Long.toString(timestamp));
		return dico;
	}

	public Device getSource() {
		return (Device) getProperty("source");
	}

	public float getValue() {
		return Float.parseFloat((String) getProperty("value"));
	}

	public String getUnit() {
		return (String) getProperty("unit");
	}

}
