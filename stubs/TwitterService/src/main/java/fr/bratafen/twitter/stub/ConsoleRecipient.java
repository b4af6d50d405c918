// Stand-in for the Twitter account: prints each message that it would post.
package fr.bratafen.twitter.stub;

import fr.bratafen.twitter.Recipient;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers itself as the Recipient service while the bundle is active.
 */
public class ConsoleRecipient implements Recipient, BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        context.registerService(Recipient.class, this, null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
    }
}
