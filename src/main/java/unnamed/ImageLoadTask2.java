/*
 * Keeps a file path and a target view from construction and decodes the file into that view when
 * run; run never reads the ShowMessages field.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.weldabex.ShowMessages;

/**
 * Loads an image file into an ImageView.
 */
public class ImageLoadTask2 implements Runnable {
    final ShowMessages showMessages;
    private final String path;
    private final ImageView imageView;

    public ImageLoadTask2(ShowMessages sm, String path, ImageView iv) {
        showMessages = sm;
        this.path = path;
        imageView = iv;
    }

    public void run() {
        // createFromPath returns null for a missing or unreadable file, which clears the image.
        imageView.setImageDrawable(Drawable.createFromPath(path));
    }
}
