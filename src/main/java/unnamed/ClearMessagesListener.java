/*
 * Resets StaticVar.JR to a new empty array, saves its "[]" text under "JR", then blanks the
 * EditText with id 1 on the ReplyMessages screen.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import net.weldabex.ReplyMessages;
import net.weldabex.StaticVar;

import org.json.JSONArray;

/**
 * Empties the stored broadcast replies and the text that shows them (view id 1).
 */
public class ClearMessagesListener implements View.OnClickListener {
    final ReplyMessages messages;

    public ClearMessagesListener(ReplyMessages rm) {
        messages = rm;
    }

    public void onClick(View v) {
        // A new array is assigned rather than the old one emptied, so any earlier reference to the
        // old array keeps its contents.
        StaticVar.JR = new JSONArray();
        StaticVar.saveStr(messages, "JR", StaticVar.JR.toString());
        ((EditText) messages.findViewById(1)).setText("");
    }
}
