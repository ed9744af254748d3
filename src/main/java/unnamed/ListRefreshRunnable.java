/*
 * Takes run unchanged from UpdateListRunnable and only passes the CustomizedListView owner up.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) 30 s after the first start.
 */
public class ListRefreshRunnable extends UpdateListRunnable {
    public ListRefreshRunnable(CustomizedListView owner) {
        super(owner);
    }
}
