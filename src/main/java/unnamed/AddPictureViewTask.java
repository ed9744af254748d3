/*
 * Shows a picture in ShowMessages.messageLayout and makes it open the viewer on a tap.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessages;

/**
 * Shows a picture in the message list and records its view id for the click lookup.
 */
public class AddPictureViewTask implements Runnable {
    final ShowMessages showMessages;
    private final ImageView imageView;
    private final Drawable drawable;
    private final RelativeLayout.LayoutParams params;

    public AddPictureViewTask(ShowMessages sm, ImageView iv, Drawable d, RelativeLayout.LayoutParams lp) {
        showMessages = sm;
        imageView = iv;
        drawable = d;
        params = lp;
    }

    public void run() {
        // The drawable is set before the view is attached, so it first appears filled.
        imageView.setImageDrawable(drawable);
        showMessages.messageLayout.addView(imageView, params);
        // pictureViewIds is kept parallel to pictureNames, so a click maps the view id back to the picture name.
        imageView.setId(ShowMessages.getLastViewId(showMessages) + 1);
        ShowMessages.pictureViewIds.add("" + (ShowMessages.getLastViewId(showMessages) + 1));
        // Each picture gets its own OpenPictureViewerClickListener bound to this screen.
        imageView.setOnClickListener(new OpenPictureViewerClickListener(showMessages));
    }
}
