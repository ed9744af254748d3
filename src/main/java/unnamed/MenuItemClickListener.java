/*
 * Handles a choice in the contact menu dialog: when the picked entry reads Send picture, ignoring
 * case, it opens the system image picker.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class MenuItemClickListener implements DialogInterface.OnClickListener {
    final ContactMenuLongClickListener2 outer;

    MenuItemClickListener(ContactMenuLongClickListener2 r) {
        outer = r;
    }

    public void onClick(DialogInterface dialog, int item) {
        // The index is looked up in the same array the dialog was built from, and any other entry
        // does nothing.
        if (outer.emoticon.getResources().getStringArray(2131558401)[item].equalsIgnoreCase("Send picture")) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 9 identifies this pick when its result comes back to the activity.
            outer.emoticon.startActivityForResult(intent, 9);
        }
    }
}
