/*
 * Scrolls the scroll view of ShowGroupMessages to its bottom through fullScroll(FOCUS_DOWN), which
 * also moves focus downward.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowGroupMessages;

/**
 * Scrolls the message view to its bottom edge.
 */
public class ScrollToBottomTask implements Runnable {
    final ShowGroupMessages group;

    public ScrollToBottomTask(ShowGroupMessages owner) {
        group = owner;
    }

    public void run() {
        ShowGroupMessages.getScrollView(group).fullScroll(View.FOCUS_DOWN);
    }
}
