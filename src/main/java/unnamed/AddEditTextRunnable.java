/*
 * Forwards its four arguments unchanged to AddTextViewRunnable and adds no behaviour of its own.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Fills the header of a sent message and attaches it to the message container.
 */
public class AddEditTextRunnable extends AddTextViewRunnable {

    public AddEditTextRunnable(ShowMessagesEmoticon owner, EditText editText, String content, RelativeLayout.LayoutParams params) {
        super(owner, editText, content, params);
    }
}
