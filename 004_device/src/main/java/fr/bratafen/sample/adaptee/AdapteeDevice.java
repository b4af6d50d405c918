package fr.bratafen.sample.adaptee;

/**
 * Low-level device, adapted into a Device by the adapter bundles.
 */
public interface AdapteeDevice {

	/**
	 * @return the device's UUID
	 */
	String getUUID();

	/**
	 * @param key metadata name, such as "model"
	 * @return the metadata value, null if the device has none under that key
	 */
	String getMetadata(String key);
}
