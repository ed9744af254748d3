/*
 * Keeps a ShowGroupMessagesEmot reference, but run is empty, so posting it changes nothing.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Does nothing; used where a Runnable is required.
 */
public class NoOpTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public NoOpTask(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
    }
}
