/*
 * Builds a three-field request from the stored phone number and the group id held by
 * GCMIntentService.currentIntent, then sends it through Async tagged "leavegroup".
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
 * Declines the invitation by leaving the group it names.
 */
public class LeaveGroupClickListener implements View.OnClickListener {
    final GroupApproval approval;

    public LeaveGroupClickListener(GroupApproval ga) {
        approval = ga;
    }

    public void onClick(View v) {
        String phone = StaticVar.getStr(approval, "myphonenumber");
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("phone", phone));
        // The second field is the same number with "_deactivated" appended, so 123 becomes
        // 123_deactivated.
        params.add(new BasicNameValuePair("phoned", phone + "_deactivated"));
        // currentIntent must already hold the invitation when the button is tapped, because the
        // "groupid" extra is read at click time.
        params.add(new BasicNameValuePair("groupid", GCMIntentService.currentIntent.getStringExtra("groupid")));
        new Async(approval, params, "leavegroup", "https://server.messenger.example/php/leavegroup.php");
    }
}
