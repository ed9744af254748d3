/*
 * Calls setLayout2 on the stored ShowGroupMessages on every run, with no check;
 * MessagePollingThread posts its subclass to the UI thread.
 */
package unnamed;

import net.weldabex.ShowGroupMessages;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutRefreshRunnable implements Runnable {
    final ShowGroupMessages group;

    public LayoutRefreshRunnable(ShowGroupMessages owner) {
        group = owner;
    }

    public void run() {
        group.setLayout2();
    }
}
