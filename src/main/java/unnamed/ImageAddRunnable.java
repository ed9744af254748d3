package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Shows a picture in the message list and records its view id for later click lookup.
 */
public class ImageAddRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final ImageView imageView;
    private final Drawable drawable;
    private final RelativeLayout.LayoutParams params;

    public ImageAddRunnable(ShowMessagesEmoticon owner, ImageView imageView, Drawable drawable, RelativeLayout.LayoutParams lp) {
        emoticon = owner;
        this.imageView = imageView;
        this.drawable = drawable;
        params = lp;
    }

    public void run() {
        imageView.setImageDrawable(drawable);
        emoticon.messageContainer.addView(imageView, params);
        // The new view gets the last view id plus one.
        imageView.setId(ShowMessagesEmoticon.getLastViewId(emoticon) + 1);
        // The same id is stored as a string in pictureViewIds, so a click can be mapped back to its
        // position. Both calls must read the same last id, or the lookup misses.
        ShowMessagesEmoticon.pictureViewIds.add("" + (ShowMessagesEmoticon.getLastViewId(emoticon) + 1));
        imageView.setOnClickListener(new PictureClickListener2(this));
    }
}
