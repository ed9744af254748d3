/*
 * Adds an ImageView to ShowMessages.inputLayout with the given LinearLayout parameters.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;

import net.weldabex.ShowMessages;

/**
 * Adds an image view to the input row on the UI thread.
 */
public class AddImageToLayoutTask implements Runnable {
    final ShowMessages showMessages;
    private final ImageView imageView;
    private final LinearLayout.LayoutParams params;

    public AddImageToLayoutTask(ShowMessages sm, ImageView iv, LinearLayout.LayoutParams lp) {
        showMessages = sm;
        imageView = iv;
        params = lp;
    }

    public void run() {
        // The view must not already have a parent, or addView throws.
        showMessages.inputLayout.addView(imageView, params);
    }
}
