/*
 * Replaces an EditText's content with a given string when run, so the change can be handed to the
 * UI thread, where views must be changed.
 */
package unnamed;

import android.widget.EditText;

import net.weldabex.ShowMessagesEmoticon;

public class SetTextRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final String content;
    private final EditText text;

    public SetTextRunnable(ShowMessagesEmoticon owner, EditText editText, String content) {
        emoticon = owner;
        text = editText;
        this.content = content;
    }

    public void run() {
        text.setText(content);
    }
}
