package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Does nothing; used where a Runnable is required.
 */
public class NoOpTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public NoOpTask(ShowGroupMessagesEmot lda) {
        emot = lda;
    }

    public void run() {
    }
}
