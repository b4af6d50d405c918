/*
 * Device with a caller-given identifier and fixed type and state; it holds no measurement, so
 * getLastMeasure returns null and callers must handle that.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

public class MockDeviceImpl implements Device {
	String identifier;

	public MockDeviceImpl(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getType() {
		return "Mock";
	}

	public String getState() {
		return "Functional";
	}

	public Measurement getLastMeasure() {
		return null;
	}

}
