package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Attaches the input row to the message container; must run on the UI thread.
 */
public class AddLayoutsRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final LinearLayout.LayoutParams params;
    private final EditText editText;
    private final RelativeLayout.LayoutParams params1;

    public AddLayoutsRunnable(ShowMessagesEmoticon lda, EditText ete, LinearLayout.LayoutParams lp1, RelativeLayout.LayoutParams lp11) {
        emoticon = lda;
        editText = ete;
        params = lp1;
        params1 = lp11;
    }

    public void run() {
        // The EditText goes into the input row before the row is attached to the container.
        emoticon.inputLayout.addView(editText, params);
        // params1 positions the input row within the RelativeLayout container.
        emoticon.messageContainer.addView(emoticon.inputView, params1);
    }
}
