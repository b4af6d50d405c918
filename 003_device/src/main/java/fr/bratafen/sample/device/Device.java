package fr.bratafen.sample.device;

public interface Device {

	public static final String DEVICE_STATE_FUNCTIONAL = "Functional";

	public static final String DEVICE_STATE_NOTFUNCTIONAL = "In error";

	/**
	 * Property key for the device identifier; measurement events carry the identifier under this
	 * name.
	 */
	public static final String DEVICE_PROPERTY_IDENTIFIER = "identifier";

	/**
	 * Retreive the identifier of this device
	 */
	public String getIdentifier();

	/**
	 * Retreive the type of this device
	 */
	public String getType();

	/**
	 * Get the state of this device
	 */
	public String getState();

}
