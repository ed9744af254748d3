/*
 * Receives a ready Drawable at construction and only sets it on FileDowload.imageView when run, so
 * no loading work happens inside run.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import net.weldabex.FileDowload;

/**
 * Shows the cached picture in FileDowload's image view; runs on the UI thread.
 */
public class DrawableSetterThread implements Runnable {
    final FileDowload download;
    private final Drawable drawable;

    public DrawableSetterThread(FileDowload fd, Drawable d) {
        download = fd;
        drawable = d;
    }

    public void run() {
        download.imageView.setImageDrawable(drawable);
    }
}
