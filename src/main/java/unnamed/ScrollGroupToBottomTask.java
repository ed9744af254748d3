/*
 * Scrolls the ShowGroupMessagesEmot scroll view to its bottom with fullScroll(FOCUS_DOWN). That
 * call also moves focus to the lowest focusable child.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Scrolls the message view to its bottom edge.
 */
public class ScrollGroupToBottomTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public ScrollGroupToBottomTask(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
        ShowGroupMessagesEmot.getScrollView(emot).fullScroll(View.FOCUS_DOWN);
    }
}
