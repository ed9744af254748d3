/*
 * Rebuilds the owner's layout by calling setLayout2 on each run, wrapped in a Runnable so it can
 * be posted.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;

public class LayoutRefreshDelayedRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public LayoutRefreshDelayedRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        emoticon.setLayout2();
    }
}
