package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) once the group list has been stored.
 */
public class RetryRefreshRunnable implements Runnable {
    final CustomizedListView listView;

    public RetryRefreshRunnable(CustomizedListView lda) {
        listView = lda;
    }

    public void run() {
        listView.updatelist();
    }
}
