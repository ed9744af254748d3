/*
 * Adds an ImageView to ShowGroupMessages.inputRow with the given LinearLayout parameters.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;

import net.weldabex.ShowGroupMessages;

/**
 * Adds an image view to the input row on the UI thread.
 */
public class AddImageViewTask implements Runnable {
    final ShowGroupMessages group;
    private final ImageView imageView;
    private final LinearLayout.LayoutParams params;

    public AddImageViewTask(ShowGroupMessages owner, ImageView imageView, LinearLayout.LayoutParams lp) {
        group = owner;
        this.imageView = imageView;
        params = lp;
    }

    public void run() {
        // The view must not already have a parent, or addView throws.
        group.inputRow.addView(imageView, params);
    }
}
