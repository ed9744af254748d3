/*
 * On a click, opens CustomizedListView from ReplyMessages and then finishes the reply screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.CustomizedListView;
import net.weldabex.ReplyMessages;

/**
 * Exit: goes back to the contact list.
 */
public class OpenGroupListViewListener implements View.OnClickListener {
    final ReplyMessages messages;

    public OpenGroupListViewListener(ReplyMessages rm) {
        messages = rm;
    }

    public void onClick(View v) {
        Intent i = new Intent(messages, CustomizedListView.class);
        // With SINGLE_TOP, a CustomizedListView already on top of the stack is reused instead of a
        // second one being created.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        messages.startActivity(i);
        messages.finish();
    }
}
