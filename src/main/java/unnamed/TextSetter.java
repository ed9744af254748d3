/*
 * A Runnable that copies one fixed string into one EditText when it runs; it must be run on the UI
 * thread because it changes a view directly.
 */
package unnamed;

import android.widget.EditText;

import net.weldabex.ShowMessages;

/**
 * Puts text into an existing EditText on the UI thread.
 */
public class TextSetter implements Runnable {
    final ShowMessages showMessages;
    private final EditText text;
    private final String content;

    public TextSetter(ShowMessages sm, EditText editText, String content) {
        showMessages = sm;
        text = editText;
        this.content = content;
    }

    public void run() {
        text.setText(content);
    }
}
