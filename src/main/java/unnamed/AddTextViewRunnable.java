/*
 * Fills an EditText with the given string and then adds it to the owner's messageContainer when
 * the runnable is executed.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

public class AddTextViewRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final EditText text;
    private final RelativeLayout.LayoutParams params;
    private final String content;

    public AddTextViewRunnable(ShowMessagesEmoticon owner, EditText editText, String content, RelativeLayout.LayoutParams params) {
        emoticon = owner;
        text = editText;
        this.content = content;
        this.params = params;
    }

    public void run() {
        text.setText(content);
        // addView throws if the EditText already has a parent, so each instance is usable for one
        // run only.
        emoticon.messageContainer.addView(text, params);
    }
}
