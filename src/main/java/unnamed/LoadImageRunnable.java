/*
 * Sets an ImageView's picture from an image file path when run.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.weldabex.ShowMessagesEmoticon;

public class LoadImageRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final ImageView imageView;
    private final String path;

    public LoadImageRunnable(ShowMessagesEmoticon owner, String path, ImageView imageView) {
        emoticon = owner;
        this.path = path;
        this.imageView = imageView;
    }

    public void run() {
        // createFromPath returns null when the file is missing or cannot be decoded, and a null
        // drawable leaves the view empty.
        imageView.setImageDrawable(Drawable.createFromPath(path));
    }
}
