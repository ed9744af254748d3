/*
 * Handles both the long press on a contact-list row and the choice made in the menu it opens.
 * onItemLongClick saves the row's "artist" and "title" under the contact keys, records whether the
 * row is a group, and shows a dialog whose items this same object handles. The group flag is the
 * state shared between the two calls, so onClick always acts on the latest long-pressed row.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

/**
 * A long press on a row stores it as the current contact and offers what onActivityResult handles:
 * for a contact send a picture (9), take a photo (1), send a file (3); for a group send a picture (10).
 */
public class ContactLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
    final CustomizedListView listView;
    private boolean group;

    public ContactLongClickListener(CustomizedListView owner) {
        listView = owner;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes StaticVar.ListSorted, so the rows must be shown in that list's order.
        HashMap<String, String> row = StaticVar.ListSorted.get(position);
        StaticVar.saveStr(listView, "contactphonenumber", row.get("artist"));
        StaticVar.saveStr(listView, "contactname", row.get("title"));
        // For example, an artist of "Group : Team" marks a group, and a plain number marks a
        // contact.
        group = row.get("artist").startsWith("Group : ");
        AlertDialog.Builder adb = new AlertDialog.Builder(listView);
        adb.setTitle("Menu for " + (group ? "group : " : "contact : ") + row.get("title"));
        adb.setItems(group ? new String[] {"Send picture"} : new String[] {"Send picture", "Take a photo", "Send a file"}, this);
        adb.show();
        // Returning true consumes the press, so no ordinary item click follows it.
        return true;
    }

    public void onClick(DialogInterface dialog, int item) {
        // Item 0 is "Send picture" in both menus. The group menu has only that item, so items 1
        // and 2 come only from contacts.
        if (item == 0) {
            listView.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), group ? 10 : 9);
        } else if (item == 1) {
            listView.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            listView.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 3);
        }
    }
}
