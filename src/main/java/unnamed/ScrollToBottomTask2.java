/*
 * Scrolls the scroll view of ShowMessages to its bottom through fullScroll(FOCUS_DOWN), which also
 * moves focus downward.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowMessages;

/**
 * Scrolls the message view to its bottom edge.
 */
public class ScrollToBottomTask2 implements Runnable {
    final ShowMessages showMessages;

    public ScrollToBottomTask2(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        ShowMessages.getScrollView(showMessages).fullScroll(View.FOCUS_DOWN);
    }
}
