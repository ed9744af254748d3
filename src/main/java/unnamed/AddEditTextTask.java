/*
 * Sets the text and attaches the EditText to ShowMessages.messageLayout in one step, so the field
 * never appears empty.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessages;

/**
 * Fills an EditText and attaches it to the message layout in one UI-thread step.
 */
public class AddEditTextTask implements Runnable {
    final ShowMessages showMessages;
    private final EditText text;
    private final String content;
    private final RelativeLayout.LayoutParams params;

    public AddEditTextTask(ShowMessages sm, EditText editText, String content, RelativeLayout.LayoutParams params) {
        showMessages = sm;
        text = editText;
        this.content = content;
        this.params = params;
    }

    public void run() {
        // The text is set before attaching, so the first draw already shows it.
        text.setText(content);
        // An EditText that already has a parent cannot be added again; addView throws in that
        // case.
        showMessages.messageLayout.addView(text, params);
    }
}
