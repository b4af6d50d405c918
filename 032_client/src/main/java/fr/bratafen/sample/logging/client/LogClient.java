/*
 * Logs info messages on activation and deactivation, routing logger access and activate/deactivate
 * calls through an iPOJO InstanceManager when one is given. The private constructor stores the
 * manager and checks its registered field and method names. Each match sets a flag that switches
 * that access from the plain field or method to the manager's onGet/onSet or
 * onEntry/onExit/onError callbacks. Without a manager every flag stays false and the plain paths
 * run.
 */
package fr.bratafen.sample.logging.client;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.osgi.service.log.LogService;

public class LogClient implements Pojo {

	// Injected ipojo
	LogService logger;

	/** Requires Field interception */
	private boolean $ipojo_intercept_logger;
	private InstanceManager $ipojo_im;

	/** Method interception */
	private boolean $ipojo_intercept_activate;
	private boolean $ipojo_intercept_deactivate;

	/** Constructor interception */
	public LogClient() {
		this(null);
	}

	private LogClient(InstanceManager im) {

		// setup field interception
		this.$ipojo_injectInstanceManager(im);

		// Without a manager nothing has set the logger yet
		if (getLogger() != null) {
			getLogger().log(LogService.LOG_DEBUG, "Constructor entered");
		}
	}

	public void activate() {

		// False when no manager was injected or the manager did not register activate, so the body
		// runs with no callbacks.
		if (!this.$ipojo_intercept_activate) {
			this.$ipojo_activate();
			return;
		}
		// notify the instance manager around the call
		try {
			$ipojo_im.onEntry(this, "activate", new Object[0]);
			this.$ipojo_activate();
			$ipojo_im.onExit(this, "activate", null);
		} catch (Throwable e) {
			$ipojo_im.onError(this, "activate", e);
			// onError only reports the failure, and the same throwable still reaches the caller.
			throw e;
		}
	}

	private void $ipojo_activate() {

		getLogger().log(LogService.LOG_INFO, "Bundle activated");

	}

	public void deactivate() {

		if (!this.$ipojo_intercept_deactivate) {
			this.$ipojo_deactivate();
			return;
		}
		// notify the instance manager around the call
		try {
			$ipojo_im.onEntry(this, "deactivate", new Object[0]);
			this.$ipojo_deactivate();
			$ipojo_im.onExit(this, "deactivate", null);
		} catch (Throwable e) {
			$ipojo_im.onError(this, "deactivate", e);
			throw e;
		}
	}

	private void $ipojo_deactivate() {

		getLogger().log(LogService.LOG_INFO, "Bundle deactivated");
	}

	private void $ipojo_injectInstanceManager(InstanceManager im) {
		if (im == null) {
			return;
		}
		// Flags below are only ever set to true, so interception is fixed once the constructor
		// returns.
		this.$ipojo_im = im;
		Set fields = this.$ipojo_im.getRegistredFields();
		if (fields != null && fields.contains("logger")) {
			this.$ipojo_intercept_logger = true;
		}
		Set methods = this.$ipojo_im.getRegistredMethods();
		if (methods != null) {
			if (methods.contains("activate")) {
				this.$ipojo_intercept_activate = true;
			}
			if (methods.contains("deactivate")) {
				this.$ipojo_intercept_deactivate = true;
			}
		}
	}

	LogService getLogger() {

		if (!this.$ipojo_intercept_logger) {
			return this.logger;
		}
		// Once intercepted, the manager supplies the value and the logger field itself is not
		// read.
		return (LogService) $ipojo_im.onGet(this,
				"logger");

	}

	void setLogger(LogService newLogger) {

		if (!this.$ipojo_intercept_logger) {
			this.logger = newLogger;
		} else {
			$ipojo_im.onSet(this, "logger", newLogger);
		}
	}

	/**
	 * Null for instances built through the public constructor.
	 */
	public ComponentInstance getComponentInstance() {
		return $ipojo_im;
	}

}
