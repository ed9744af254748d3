package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Calls setLayout2 only when the flag is 1.
 */
public class ConditionalLayoutTask implements Runnable {
    /**
     * Calls setLayout2 on the owning ShowGroupMessagesEmot behind an int flag fixed at
     * construction; any other value, such as 0, makes run do nothing.
     */
    final ShowGroupMessagesEmot emot;
    private final int flag;

    public ConditionalLayoutTask(ShowGroupMessagesEmot owner, int flag) {
        emot = owner;
        this.flag = flag;
    }

    public void run() {
        if (flag == 1) {
            emot.setLayout2();
        }
    }
}
