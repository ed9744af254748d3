/*
 * run returns at once and never touches the stored Broadcast.
 */
package unnamed;

import net.weldabex.Broadcast;

/**
 * Does nothing; used where a Runnable is required.
 */
public class BroadcastNoOpRunnable implements Runnable {
    final Broadcast broadcast;

    public BroadcastNoOpRunnable(Broadcast b) {
        broadcast = b;
    }

    public void run() {
    }
}
