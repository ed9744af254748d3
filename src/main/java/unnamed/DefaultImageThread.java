/*
 * Sets the contact_placeholder drawable on FileDowload.imageView, replacing whatever image that
 * view showed before.
 */
package unnamed;

import net.weldabex.FileDowload;
import net.weldabex.R;

/**
 * Shows the placeholder picture in FileDowload's image view; runs on the UI thread.
 */
public class DefaultImageThread implements Runnable {
    final FileDowload download;

    public DefaultImageThread(FileDowload fd) {
        download = fd;
    }

    public void run() {
        download.imageView.setImageResource(R.drawable.contact_placeholder);
    }
}
