package unnamed;

import net.weldabex.ShowGroupMessages;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutUpdateRunnable implements Runnable {
    final ShowGroupMessages group;

    public LayoutUpdateRunnable(ShowGroupMessages lda) {
        group = lda;
    }

    public void run() {
        group.setLayout2();
    }
}
