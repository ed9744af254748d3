/*
 * Shows a dialog titled with the "contactname" stored for ShowGroupMessagesEmot on a long press,
 * and handles the choice in the same object. The item texts come from string array resource
 * 2131558401. onClick reads that array again to match the tapped index, so only an item reading
 * "Send picture", in any case, starts a gallery pick.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.StaticVar;

/**
 * A long press shows the group menu; "Send picture" picks an image for the group.
 */
public class GroupMenuLongClickListener2 implements View.OnLongClickListener, DialogInterface.OnClickListener {
    final ShowGroupMessagesEmot emot;

    public GroupMenuLongClickListener2(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public boolean onLongClick(View view1) {
        // A failure while building or showing the dialog is logged under "ChatApp", and the press
        // still counts as handled.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(emot);
            adb.setTitle("Menu for group : " + StaticVar.getStr(ShowGroupMessagesEmot.getOwnerContext(emot), "contactname"));
            adb.setItems(2131558401, this);
            adb.show();
        } catch (Exception e) {
            Log.e("ChatApp", Log.getStackTraceString(e));
        }
        return true;
    }

    public void onClick(DialogInterface dialog, int item) {
        if (emot.getResources().getStringArray(2131558401)[item].equalsIgnoreCase("Send picture")) {
            // Request code 10 is the one the activity's result handler sends to the group.
            emot.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 10);
        }
    }
}
