/*
 * Cancels whichever dialog invoked it, whatever button id is passed, and leaves all stored data as
 * it was.
 */
package unnamed;

import android.content.DialogInterface;

import net.weldabex.CustomizedListView;

/**
 * "No" of the delete dialog: closes it.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    final CustomizedListView listView;

    public CancelDialogListener(CustomizedListView owner) {
        listView = owner;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
