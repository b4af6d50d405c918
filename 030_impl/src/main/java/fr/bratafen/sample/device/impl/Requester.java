package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.DeviceHandler;

import org.osgi.service.component.ComponentContext;

/**
* Defines dynamic references to Device services: providers are reported as they are added or removed.
* 
*/
public class Requester implements DeviceHandler {
	
	/**
	 * Called when the component is activated
	 */
	public void activate(ComponentContext ctx) {
		System.out.println("Requester activated");
	}
	
	/**
	 * Called when the component is deactivated
	 */
	public void deactivate(ComponentContext ctx) {
		System.out.println("Requester deactivated");
	}
	
	/**
	 * Prints each added Device by its identifier; a null argument would throw
	 * NullPointerException.
	 */
	public void addProvider(final Device newDevice) {
		System.out.println("I found a mock device with identifer= " + newDevice.getIdentifier());
	}	
	
	/**
	 * Only prints the removal; the class keeps no device state, so nothing is released.
	 */
	public void removeProvider(final Device theDevice) {
		System.out.println("Mock device [" + theDevice.getIdentifier() +"] is unregistering");
	}	

	/**
	 * A device handed over by its owner is reported as an added provider.
	 */
	public void handle(Device device) {
		addProvider(device);
	}

	/**
	 * A device freed by its owner is reported as a removed provider.
	 */
	public void free(Device device) {
		removeProvider(device);
	}
}
