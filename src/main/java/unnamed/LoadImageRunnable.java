package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Loads an image file into an ImageView.
 */
public class LoadImageRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final ImageView imageView;
    private final String path;

    public LoadImageRunnable(ShowMessagesEmoticon lda, String s, ImageView view2) {
        emoticon = lda;
        path = s;
        imageView = view2;
    }

    public void run() {
        // createFromPath returns null for a missing or unreadable file, which clears the image.
        Drawable d = Drawable.createFromPath(path);
        imageView.setImageDrawable(d);
    }
}
