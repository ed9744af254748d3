/*
 * When run, sets imageView's drawable from the file at path. Being a Runnable, it can be posted to
 * the UI thread once the path is known. The ShowGroupMessages reference is kept but not used by
 * run.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.weldabex.ShowGroupMessages;

/**
 * Loads an image file into an ImageView.
 */
public class SetImageFromPathRunnable implements Runnable {
    final ShowGroupMessages group;
    private final String path;
    private final ImageView imageView;

    public SetImageFromPathRunnable(ShowGroupMessages owner, String path, ImageView imageView) {
        group = owner;
        this.path = path;
        this.imageView = imageView;
    }

    public void run() {
        // createFromPath returns null for a missing or unreadable file, which clears the image.
        imageView.setImageDrawable(Drawable.createFromPath(path));
    }
}
