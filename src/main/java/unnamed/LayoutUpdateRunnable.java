/*
 * Takes run unchanged from LayoutRefreshRunnable and only passes the ShowGroupMessages owner up.
 */
package unnamed;

import net.weldabex.ShowGroupMessages;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutUpdateRunnable extends LayoutRefreshRunnable {

    public LayoutUpdateRunnable(ShowGroupMessages owner) {
        super(owner);
    }
}
