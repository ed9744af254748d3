/*
 * Scrolls the ScrollView handed to the constructor, not one looked up from ReplyMessages.
 * fullScroll(FOCUS_DOWN) jumps to the bottom edge.
 */
package unnamed;

import android.view.View;
import android.widget.ScrollView;

import net.weldabex.ReplyMessages;

/**
 * Scrolls the replies to their bottom edge.
 */
public class ScrollToBottomRunnable implements Runnable {
    final ReplyMessages messages;
    private final ScrollView scrollView;

    public ScrollToBottomRunnable(ReplyMessages rm, ScrollView sv) {
        messages = rm;
        scrollView = sv;
    }

    public void run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
