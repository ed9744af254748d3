/*
 * Collects three form fields and hands them to an Async with the tag "getgroups". The fields are
 * the user's stored number plus the "groupid" and "sender" extras of the intent held in
 * GCMIntentService.currentIntent.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.GCMIntentService;
import net.weldabex.GroupApproval;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Accepts the invitation; the reply is the new group list, handled under "getgroups".
 */
public class RefreshGroupsClickListener implements View.OnClickListener {
    final GroupApproval approval;

    public RefreshGroupsClickListener(GroupApproval ga) {
        approval = ga;
    }

    public void onClick(View v) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("phone", StaticVar.getStr(approval, "myphonenumber")));
        params.add(new BasicNameValuePair("groupid", GCMIntentService.currentIntent.getStringExtra("groupid")));
        // The invitation's "sender" extra is what gets sent as the group name.
        params.add(new BasicNameValuePair("groupname", GCMIntentService.currentIntent.getStringExtra("sender")));
        new Async(approval, params, "getgroups", "https://server.messenger.example/php/acceptgroup.php");
    }
}
