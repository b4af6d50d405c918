// Stand-in for the Twitter account's API: only what Log2Twitter calls.
package fr.bratafen.twitter;

/**
 * A Twitter account that messages are sent to.
 */
public interface Recipient {

    void sendMessage(String message);
}
