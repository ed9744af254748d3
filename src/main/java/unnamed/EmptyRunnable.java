/*
 * A runnable that keeps a reference to its owner and does nothing when run.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;

public class EmptyRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public EmptyRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
    }
}
