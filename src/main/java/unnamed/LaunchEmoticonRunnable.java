/*
 * Starts ShowMessagesEmoticon from the list view with an intent that carries no extras; wrapping
 * the start in a Runnable lets a caller post it for later.
 */
package unnamed;

import android.content.Intent;

import net.weldabex.CustomizedListView;
import net.weldabex.ShowMessagesEmoticon;

/**
 * Opens the chat with the stored contact (ShowMessagesEmoticon).
 */
public class LaunchEmoticonRunnable implements Runnable {
    final CustomizedListView listView;

    public LaunchEmoticonRunnable(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        listView.startActivity(new Intent(listView, ShowMessagesEmoticon.class));
    }
}
