package unnamed;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Calls setLayout2; the poster sets any delay.
 */
public class LayoutRefreshDelayedRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public LayoutRefreshDelayedRunnable(ShowMessagesEmoticon lda) {
        emoticon = lda;
    }

    public void run() {
        emoticon.setLayout2();
    }
}
