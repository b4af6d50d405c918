package fr.bratafen.sample.device.impl;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Simple OSGi launcher, registering a consumer with properties when activated.
 *
 */
public class Activator implements BundleActivator {
    /**
     * Holds the consumer only while the bundle is active.
     */
    ConsumerImpl myConsumer;
    
    
    public void start(BundleContext context) throws Exception {
        // This is a connector that consumes data according to the
        // Consumer vocabulary 
        myConsumer = new ConsumerImpl("consumer3");        
        myConsumer.activate(context);
    }

    public void stop(BundleContext context) throws Exception {
        // The framework unregisters this bundle's services once it stops.
        myConsumer.deactivate(context);
        myConsumer = null;
    }

}
