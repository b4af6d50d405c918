/*
 * Bundle lifecycle hook that creates a Consumer named consumer1 on start and deactivates it on
 * stop.
 */
package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    Consumer myConsumer;

    public void start(BundleContext context) throws Exception {
        this.myConsumer = new Consumer("consumer1");
        myConsumer.activate(context);
    }

    public void stop(BundleContext context) throws Exception {
        myConsumer.deactivate(context);
        // Clearing the field drops the bundle's reference to the consumer once the bundle has
        // stopped.
        myConsumer = null;
    }
}
