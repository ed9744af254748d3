/*
 * Saves the tapped row's fields through StaticVar, then starts ShowGroupMessagesEmot for a group
 * row and ShowMessagesEmoticon for any other row.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import net.weldabex.CustomizedListView;
import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

/**
 * A tap on a row opens the chat with it: the row's number and title become "contactphonenumber"
 * and "contactname"; a "Group : name" row opens the group chat.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    final CustomizedListView listView;

    public ItemClickListener(CustomizedListView owner) {
        listView = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes StaticVar.ListSorted, so the adapter must show rows in that list's
        // order.
        HashMap<String, String> row = StaticVar.ListSorted.get(position);
        // Both keys are written before startActivity, so they are already stored when the new
        // screen starts.
        StaticVar.saveStr(listView, "contactphonenumber", row.get("artist"));
        StaticVar.saveStr(listView, "contactname", row.get("title"));
        // For example, an artist of "Group : Team" opens the group screen, while a plain number
        // opens the contact chat.
        boolean group = row.get("artist").startsWith("Group : ");
        listView.startActivity(new Intent(listView, group ? ShowGroupMessagesEmot.class : ShowMessagesEmoticon.class));
    }
}
