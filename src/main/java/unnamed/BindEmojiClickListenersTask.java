/*
 * Attaches a new OpenPictureIntentListener, bound to the owning ShowGroupMessagesEmot, to each
 * view in the static pictureViews list whenever run is called.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Lets every view in pictureViews open the picture screen.
 */
public class BindEmojiClickListenersTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public BindEmojiClickListenersTask(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
        // The size is read on every pass; an empty list binds nothing.
        for (int i = 0; i < ShowGroupMessagesEmot.pictureViews.size(); i++) {
            ShowGroupMessagesEmot.pictureViews.get(i).setOnClickListener(new OpenPictureIntentListener(emot));
        }
    }
}
