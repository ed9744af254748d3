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
    private final RelativeLayout.LayoutParams params1;

    public AddInputViewTask(ShowGroupMessages lda, EditText ete, LinearLayout.LayoutParams lp1,
            RelativeLayout layout, RelativeLayout.LayoutParams lp11) {
        group = lda;
        editText = ete;
        params = lp1;
        container = layout;
        params1 = lp11;
    }

    public void run() {
        group.inputRow.addView(editText, params);
        container.addView(group.inputRow, params1);
    }
}
