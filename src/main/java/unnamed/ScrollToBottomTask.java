package unnamed;

import android.view.View;

import net.weldabex.ShowGroupMessages;

/**
 * Scrolls the message view to its bottom edge.
 */
public class ScrollToBottomTask implements Runnable {
    final ShowGroupMessages group;

    public ScrollToBottomTask(ShowGroupMessages lda) {
        group = lda;
    }

    public void run() {
        ShowGroupMessages.getScrollView(group).fullScroll(View.FOCUS_DOWN);
    }
}
