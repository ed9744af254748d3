/*
 * Scrolls the owner's scroll view to its bottom edge when run, bringing the last child content
 * into view.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowMessagesEmoticon;

public class ScrollDownRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public ScrollDownRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        ShowMessagesEmoticon.getScrollView(emoticon).fullScroll(View.FOCUS_DOWN);
    }
}
