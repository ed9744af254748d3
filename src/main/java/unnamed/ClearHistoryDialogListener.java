/*
 * Replaces the shared StaticVar.JR array with an empty one and saves its text under the "JR" key
 * through the list view's static context.
 */
package unnamed;

import android.content.DialogInterface;

import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

import org.json.JSONArray;

/**
 * "Yes" of the delete dialog: empties the broadcast replies in memory and in storage.
 */
public class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
    final CustomizedListView listView;

    public ClearHistoryDialogListener(CustomizedListView owner) {
        listView = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        StaticVar.JR = new JSONArray();
        // Saving the text of the new array, "[]", makes storage match the emptied memory copy.
        StaticVar.saveStr(CustomizedListView.ctx, "JR", StaticVar.JR.toString());
    }
}
