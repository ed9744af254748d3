package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist); posted to the UI thread by syncServerData.
 */
public class DelayedRefreshRunnable implements Runnable {
    final CustomizedListView listView;

    public DelayedRefreshRunnable(CustomizedListView lda) {
        listView = lda;
    }

    public void run() {
        listView.updatelist();
    }
}
