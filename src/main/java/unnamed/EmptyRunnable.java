package unnamed;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Does nothing; used where a Runnable is required.
 */
public class EmptyRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public EmptyRunnable(ShowMessagesEmoticon lda) {
        emoticon = lda;
    }

    public void run() {
    }
}
