/*
 * Copies the name field into CreateGroup.groupName, then sends that name alone as the "groupname"
 * parameter in an Async request tagged "checkifgroupexist".
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.CreateGroup;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the typed name and asks the server whether a group of that name exists.
 */
public class CreateGroupClickListener implements View.OnClickListener {
    final CreateGroup group;

    public CreateGroupClickListener(CreateGroup cg) {
        group = cg;
    }

    public void onClick(View v) {
        // The name is stored on the activity, so GroupExistsToast later shows the same text that
        // was checked, even if the field has changed since.
        group.groupName = group.groupNameField.getText().toString();
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("groupname", group.groupName));
        new Async(group, params, "checkifgroupexist", "https://server.messenger.example/php/checkifgroupexist.php");
    }
}
