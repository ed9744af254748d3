/*
 * Shows a dialog titled with the stored contact name on a long press, and handles the chosen item
 * in the same object. The items come from the contact_menu array, and onClick reads that array
 * again to find the text at the tapped index. Only an item whose text is "Send picture", in any
 * case, starts the image pick.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import net.weldabex.R;
import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;

/**
 * A long press shows the contact menu; "Send picture" lets the user pick a picture to send.
 */
public class ContactMenuLongClickListener implements View.OnLongClickListener, DialogInterface.OnClickListener {
    final ShowMessages showMessages;

    public ContactMenuLongClickListener(ShowMessages sm) {
        showMessages = sm;
    }

    public boolean onLongClick(View view1) {
        // Any error while building or showing the dialog is logged under "ChatApp", and the press
        // is still consumed.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(showMessages);
            adb.setTitle("Menu for contact : " + StaticVar.getStr(ShowMessages.getHostContext(showMessages), "contactname"));
            adb.setItems(R.array.contact_menu, this);
            adb.create();
            adb.show();
        } catch (Exception e) {
            Log.e("ChatApp", Log.getStackTraceString(e));
        }
        return true;
    }

    public void onClick(DialogInterface dialog, int item) {
        // Matching by text rather than by index keeps this working if the order of the array's
        // items changes.
        if (showMessages.getResources().getStringArray(R.array.contact_menu)[item].equalsIgnoreCase("Send picture")) {
            // Request code 9 identifies the picked image in the activity's result.
            showMessages.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 9);
        }
    }
}
