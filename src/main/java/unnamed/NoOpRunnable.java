/*
 * Keeps a CustomizedListView reference, but run is empty, so posting this task has no effect.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Does nothing; used where a Runnable is required.
 */
public class NoOpRunnable implements Runnable {
    final CustomizedListView listView;

    public NoOpRunnable(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
    }
}
