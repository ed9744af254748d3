/*
 * Attaches the owner's inputView to its messageContainer with the given layout parameters.
 */
package unnamed;

import android.widget.RelativeLayout;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Attaches the input row below the messages; must run on the UI thread.
 */
public class AddEmojiPopupViewTask implements Runnable {
    final ShowGroupMessagesEmot emot;
    private final RelativeLayout.LayoutParams params;

    public AddEmojiPopupViewTask(ShowGroupMessagesEmot owner, RelativeLayout.LayoutParams lp) {
        emot = owner;
        params = lp;
    }

    public void run() {
        // Adding inputView a second time throws, because a view can have only one parent.
        emot.messageContainer.addView(emot.inputView, params);
    }
}
