/*
 * Puts the EditText into ShowMessages.inputLayout and then attaches that layout to messageLayout.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessages;

/**
 * Puts the input field into the input row and attaches the row to the message layout.
 */
public class AddLayoutTask implements Runnable {
    final ShowMessages showMessages;
    private final EditText editText;
    private final LinearLayout.LayoutParams params;
    private final RelativeLayout.LayoutParams rowParams;

    public AddLayoutTask(ShowMessages sm, EditText editText, LinearLayout.LayoutParams lp, RelativeLayout.LayoutParams rlp) {
        showMessages = sm;
        this.editText = editText;
        params = lp;
        rowParams = rlp;
    }

    public void run() {
        // The field goes in first, so the row already holds it when it becomes visible.
        showMessages.inputLayout.addView(editText, params);
        // inputLayout can have only one parent, so this must run once per screen.
        showMessages.messageLayout.addView(showMessages.inputLayout, rowParams);
    }
}
