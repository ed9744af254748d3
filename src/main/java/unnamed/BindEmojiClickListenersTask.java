package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Lets every view in vi open the picture screen.
 */
public class BindEmojiClickListenersTask implements Runnable {
    final ShowGroupMessagesEmot emot;

    public BindEmojiClickListenersTask(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
        for (int i = 0; i < ShowGroupMessagesEmot.vi.size(); i++) {
            ShowGroupMessagesEmot.vi.get(i).setOnClickListener(new OpenPictureIntentListener(emot));
        }
    }
}
