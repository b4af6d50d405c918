package fr.bratafen.sample.device;

/**
 * Base Device interface
 */
public interface Device {
	
	/**
	 * State strings for getState(); callers comparing against the literal text break if these
	 * values change.
	 */
	public final static String DEVICE_STATE_FUNCTIONAL = "Functional";
	public final static String DEVICE_STATE_NOTFUNCTIONAL = "In error";

	/**
	 * Property name for the device identifier; lookups using the literal "identifier" depend on
	 * this exact string.
	 */
	public final static String DEVICE_PROPERTY_IDENTIFIER = "identifier";

	/**
	 * Returns device's identifier.<br />
	 * Device's identifier should be unique
	 * 
	 * @return device unique Identifier
	 */
	String getIdentifier();
	
	/**
	 * Returns device's type
	 * @return device type
	 */
	String getType();

	/**
	 * return a string representing device functional state
	 * @return device state
	 */
	String getState();
	
	/**
	 * return last retrieved measure, null if no measure has been made yet<br />
	 * returns null if device does not provide measures
	 * @return last measure
	 */
	Measurement getLastMeasure();
}
