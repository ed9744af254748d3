/*
 * Replaces the click listener of each view in the shared static list pictureViews.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Turns off taps on every view in pictureViews.
 */
public class ClearClickListenersRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public ClearClickListenersRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        View vi1;
        for (int i2 = 0; i2 < ShowMessagesEmoticon.pictureViews.size(); i2++) {
            vi1 = ShowMessagesEmoticon.pictureViews.get(i2);
            // Each view gets a fresh no-op listener instead of null, so it stays clickable but a
            // tap has no effect.
            vi1.setOnClickListener(new NoopClickListener(this));
        }
    }
}
