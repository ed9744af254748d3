/*
 * Sends the stored phone number and the spinner's selected group name in an Async request tagged
 * "getgroupmembers".
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.DeleteGroup;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the members of the group chosen in the spinner; processResult then removes each one.
 */
public class GroupMembersClickListener implements View.OnClickListener {
    final DeleteGroup group;

    public GroupMembersClickListener(DeleteGroup dg) {
        group = dg;
    }

    public void onClick(View v) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("phone", StaticVar.getStr(group, "myphonenumber")));
        // String.valueOf turns a missing selection into the text "null" instead of throwing, so
        // the request is sent either way. The selection is read at click time, so the request
        // matches what the spinner shows at that moment.
        params.add(new BasicNameValuePair("groupname", String.valueOf(DeleteGroup.getSpinner(group).getSelectedItem())));
        new Async(group, params, "getgroupmembers", "https://server.messenger.example/php/getgroupmembers.php");
    }
}
