package unnamed;

import net.weldabex.ShowGroupMessages;

/**
 * Calls setLayout2 only when the flag is 1.
 */
public class ConditionalLayoutRunnable implements Runnable {
    /**
     * Calls setLayout2 on the owning ShowGroupMessages behind an int flag fixed at construction;
     * any other value, such as 0, makes run do nothing.
     */
    final ShowGroupMessages group;
    private final int flag;

    public ConditionalLayoutRunnable(ShowGroupMessages owner, int flag) {
        group = owner;
        this.flag = flag;
    }

    public void run() {
        if (flag == 1) {
            group.setLayout2();
        }
    }
}
