/*
 * Adds nothing to UpdateListRunnable. It passes the CustomizedListView owner up and reuses the
 * parent's run.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) once the group list has been stored.
 */
public class RetryRefreshRunnable extends UpdateListRunnable {
    public RetryRefreshRunnable(CustomizedListView owner) {
        super(owner);
    }
}
