/*
 * Calls the owner's setLayout2 every time it runs, packaged as a Runnable that can be posted.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;

public class LayoutRefreshRunnable3 implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public LayoutRefreshRunnable3(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        emoticon.setLayout2();
    }
}
