/*
 * Logs each Device passed to addProvider or removeProvider and, when an iPOJO InstanceManager is
 * supplied, reports entry, exit and errors of those calls to it. The constructor hands the manager
 * to _setInstanceManager, which sets the intercept flags from the manager's registered method ids.
 * Each public method checks its flag and, if set, wraps its logging body in onEntry, onExit and
 * onError calls that use the same id string.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;

public class Requester implements Pojo
{
	// Set when the instance manager registered a handler for the matching method
	boolean interceptAddProvider;
	boolean interceptRemoveProvider;
	InstanceManager instanceManager;

	public Requester()
	{
		// The no-argument constructor passes null, so the manager stays unset and both flags stay
		// false; calls then go straight to the logging bodies.
		this(null);
	}

	private Requester(final InstanceManager manager)
	{
		_setInstanceManager(manager);
	}

	public void addProvider(final Device newDevice)
	{
		if (interceptAddProvider == false) {
			addProviderImpl(newDevice);
		} else {
			try {
				// This id string must exactly match the one checked in _setInstanceManager, or
				// this branch is never taken.
				this.instanceManager.onEntry(this, "addProvider$fr_bratafen_sample_device_Device", new Object[] { newDevice });
				addProviderImpl(newDevice);
				this.instanceManager.onExit(this, "addProvider$fr_bratafen_sample_device_Device", null);
			} catch (Throwable e) {
			 	this.instanceManager.onError(this, "addProvider$fr_bratafen_sample_device_Device", e);
			 	// Rethrown after onError so the caller still sees the failure; onExit is skipped
			 	// on this path.
			 	throw e;
			}
		}
	}

	private void addProviderImpl(final Device newDevice)
	{
		System.out.println("I found a mock device with identifer= " + newDevice.getIdentifier());
	}

	public void removeProvider(final Device theDevice)
	{
		if (interceptRemoveProvider == false) {
			removeProviderImpl(theDevice);
		} else {
			try {
				this.instanceManager.onEntry(this, "removeProvider$fr_bratafen_sample_device_Device", new Object[] { theDevice });
				removeProviderImpl(theDevice);
				this.instanceManager.onExit(this, "removeProvider$fr_bratafen_sample_device_Device", null);
			} catch (Throwable e) {
				this.instanceManager.onError(this, "removeProvider$fr_bratafen_sample_device_Device", e);
				throw e;
			}
		}
	}

	private void removeProviderImpl(final Device theDevice)
	{
		System.out.println("Mock device [" + theDevice.getIdentifier() + "] is unregistering");
	}

	private void _setInstanceManager(final InstanceManager manager)
	{
		if (manager == null) {
			return;
		}
		this.instanceManager = manager;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final Set interceptedMethods = this.instanceManager.getRegistredMethods(); if (interceptedMethods != null)
		{
			if (interceptedMethods.contains("addProvider$fr_bratafen_sample_device_Device")) {
			interceptAddProvider = true;
		}
		if (interceptedMethods.contains("removeProvider$fr_bratafen_sample_device_Device")) {
			interceptRemoveProvider = true;
		}
	}
}

public ComponentInstance getComponentInstance()
{
// Returns null when the instance was built without a manager.
return this.instanceManager;
}
}
