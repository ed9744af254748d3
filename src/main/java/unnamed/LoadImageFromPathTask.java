/*
 * Keeps a file path and a target view from construction and decodes the file into that view when
 * run; run never reads the ShowGroupMessagesEmot field.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Loads an image file into an ImageView.
 */
public class LoadImageFromPathTask implements Runnable {
    final ShowGroupMessagesEmot emot;
    private final String path;
    private final ImageView imageView;

    public LoadImageFromPathTask(ShowGroupMessagesEmot owner, String path, ImageView imageView) {
        emot = owner;
        this.path = path;
        this.imageView = imageView;
    }

    public void run() {
        // createFromPath returns null for a missing or unreadable file, which clears the image.
        imageView.setImageDrawable(Drawable.createFromPath(path));
    }
}
