/*
 * When run, places the EditText into the owner's inputLayout and then attaches the owner's
 * inputView to messageContainer, using a separate set of layout parameters for each container.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

public class AddLayoutsRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final LinearLayout.LayoutParams params;
    private final EditText editText;
    private final RelativeLayout.LayoutParams rowParams;

    public AddLayoutsRunnable(ShowMessagesEmoticon owner, EditText editText, LinearLayout.LayoutParams lp, RelativeLayout.LayoutParams rowLp) {
        emoticon = owner;
        this.editText = editText;
        params = lp;
        rowParams = rowLp;
    }

    public void run() {
        // The LinearLayout parameters go with inputLayout and the RelativeLayout ones with
        // messageContainer, because each must match the type of the container it is added to.
        emoticon.inputLayout.addView(editText, params);
        // rowParams positions the input row within the RelativeLayout container.
        emoticon.messageContainer.addView(emoticon.inputView, rowParams);
    }
}
