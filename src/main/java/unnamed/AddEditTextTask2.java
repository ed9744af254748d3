/*
 * Forwards its four arguments unchanged to AddTextViewRunnable and adds no behaviour of its own.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Fills the body of a sent text message and attaches it to the message container.
 */
public class AddEditTextTask2 extends AddTextViewRunnable {

    public AddEditTextTask2(ShowMessagesEmoticon owner, EditText editText, String content, RelativeLayout.LayoutParams params) {
        super(owner, editText, content, params);
    }
}
