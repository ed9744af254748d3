/*
 * Adds a prepared ImageView to the owner's inputLayout with the given LinearLayout parameters when
 * run, so the change can be handed to the UI thread as a task.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;

import net.weldabex.ShowMessagesEmoticon;

public class AddImageViewRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final LinearLayout.LayoutParams params;
    private final ImageView imageView;

    public AddImageViewRunnable(ShowMessagesEmoticon owner, ImageView imageView, LinearLayout.LayoutParams lp) {
        emoticon = owner;
        this.imageView = imageView;
        params = lp;
    }

    public void run() {
        // addView throws if the ImageView already has a parent, so each instance can be added only
        // once.
        emoticon.inputLayout.addView(imageView, params);
    }
}
