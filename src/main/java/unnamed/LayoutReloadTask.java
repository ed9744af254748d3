/*
 * Calls setLayout2 on the stored ShowMessages every time it runs; LayoutRebuildTask and
 * LayoutRedrawTask take this run unchanged.
 */
package unnamed;

import net.weldabex.ShowMessages;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutReloadTask implements Runnable {
    final ShowMessages showMessages;

    public LayoutReloadTask(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        showMessages.setLayout2();
    }
}
