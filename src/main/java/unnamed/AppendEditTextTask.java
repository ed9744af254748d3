/*
 * Only forwards its four arguments to AddEditTextTask and inherits run unchanged.
 */
package unnamed;

import android.widget.EditText;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessages;

/**
 * Fills the body of a text message and attaches it to the message layout.
 */
public class AppendEditTextTask extends AddEditTextTask {

    public AppendEditTextTask(ShowMessages sm, EditText editText, String content, RelativeLayout.LayoutParams params) {
        super(sm, editText, content, params);
    }
}
