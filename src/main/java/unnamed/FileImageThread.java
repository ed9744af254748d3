/*
 * Decodes the file at FileDowload.FilePath into a Drawable and sets it on imageView; an unreadable
 * path gives null, which clears the image.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import net.weldabex.FileDowload;

/**
 * Shows the file FileDowload has just written (FilePath) in its image view; runs on the UI thread.
 */
public class FileImageThread implements Runnable {
    final FileDowload download;

    public FileImageThread(FileDowload fd) {
        download = fd;
    }

    public void run() {
        download.imageView.setImageDrawable(Drawable.createFromPath(download.FilePath));
    }
}
