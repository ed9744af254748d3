/*
 * Takes run unchanged from UpdateListRunnable and only passes the CustomizedListView owner up to
 * it.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist); posted to the UI thread by syncServerData.
 */
public class DelayedRefreshRunnable extends UpdateListRunnable {
    public DelayedRefreshRunnable(CustomizedListView owner) {
        super(owner);
    }
}
