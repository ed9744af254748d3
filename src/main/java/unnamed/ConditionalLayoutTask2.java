package unnamed;

import net.weldabex.ShowMessages;

/**
 * Calls setLayout2 only when an update is due.
 */
public class ConditionalLayoutTask2 implements Runnable {
    /**
     * Calls setLayout2 on the owning ShowMessages behind a boolean fixed at construction; with
     * false, run returns without touching the screen.
     */
    final ShowMessages showMessages;
    private final boolean update;

    public ConditionalLayoutTask2(ShowMessages sm, boolean update) {
        showMessages = sm;
        this.update = update;
    }

    public void run() {
        if (update) {
            showMessages.setLayout2();
        }
    }
}
