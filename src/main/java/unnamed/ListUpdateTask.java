/*
 * Takes run unchanged from UpdateListRunnable and only passes the CustomizedListView owner up.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) 120 s after the first start.
 */
public class ListUpdateTask extends UpdateListRunnable {
    public ListUpdateTask(CustomizedListView owner) {
        super(owner);
    }
}
