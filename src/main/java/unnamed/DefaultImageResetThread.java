package unnamed;

import net.weldabex.FileDowload;

/**
 * Sets FileDowload's image view back to the placeholder picture; runs on the UI thread.
 */
public class DefaultImageResetThread extends DefaultImageThread {
    public DefaultImageResetThread(FileDowload fd) {
        super(fd);
    }
}
