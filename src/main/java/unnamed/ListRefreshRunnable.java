package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) 30 s after the first start.
 */
public class ListRefreshRunnable implements Runnable {
    final CustomizedListView listView;

    public ListRefreshRunnable(CustomizedListView lda) {
        listView = lda;
    }

    public void run() {
        listView.updatelist();
    }
}
