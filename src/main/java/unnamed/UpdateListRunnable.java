/*
 * Holds the CustomizedListView to refresh and calls its updatelist when run; the field is
 * package-visible so that the refreshers extending this class can reach the same screen.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Rebuilds the contact list (updatelist): 15 s after a reload, when the replies have likely arrived,
 * and when PeriodicUiTask sees that a group was deleted or left. The other list refreshers extend it.
 */
public class UpdateListRunnable implements Runnable {
    final CustomizedListView listView;

    public UpdateListRunnable(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        listView.updatelist();
    }
}
