/*
 * Calls setLayout2 on the stored ShowGroupMessagesEmot every time it runs, with no flag check,
 * unlike ConditionalLayoutTask.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutRefreshTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public LayoutRefreshTask(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
        emot.setLayout2();
    }
}
