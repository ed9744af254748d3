package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist) 120 s after the first start.
 */
public class ListUpdateTask implements Runnable {
    final CustomizedListView listView;

    public ListUpdateTask(CustomizedListView lda) {
        listView = lda;
    }

    public void run() {
        listView.updatelist();
    }
}
