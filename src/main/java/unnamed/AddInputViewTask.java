/*
 * Fills the owner's inputRow with the EditText and then attaches that row to a container given by
 * the caller.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.weldabex.ShowGroupMessages;

/**
 * Puts the input into the input row and attaches the row below the messages; must run on the UI
 * thread.
 */
public class AddInputViewTask implements Runnable {
    final ShowGroupMessages group;
    private final EditText editText;
    private final LinearLayout.LayoutParams params;
    private final RelativeLayout container;
    private final RelativeLayout.LayoutParams rowParams;

    public AddInputViewTask(ShowGroupMessages owner, EditText editText, LinearLayout.LayoutParams lp,
            RelativeLayout layout, RelativeLayout.LayoutParams rowLp) {
        group = owner;
        this.editText = editText;
        params = lp;
        container = layout;
        rowParams = rowLp;
    }

    public void run() {
        // The field goes into the row first, so the row is complete once it appears in the
        // container.
        group.inputRow.addView(editText, params);
        // The row is attached only once, so this task must not run twice for the same row.
        container.addView(group.inputRow, rowParams);
    }
}
