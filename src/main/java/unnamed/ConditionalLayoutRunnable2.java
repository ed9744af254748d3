/*
 * Calls the owner's setLayout2 only when the stored flag equals 1; with any other flag the run
 * does nothing.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;

public class ConditionalLayoutRunnable2 implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final int flag;

    public ConditionalLayoutRunnable2(ShowMessagesEmoticon owner, int flag) {
        emoticon = owner;
        this.flag = flag;
    }

    public void run() {
        if (flag == 1) {
            emoticon.setLayout2();
        }
    }
}
