/*
 * Shows a long toast naming CreateGroup.groupName, the value CreateGroupClickListener stored
 * before asking whether the group exists.
 */
package unnamed;

import android.widget.Toast;

import net.weldabex.CreateGroup;

/**
 * Tells that the typed group name is taken.
 */
public class GroupExistsToast implements Runnable {
    final CreateGroup group;

    public GroupExistsToast(CreateGroup cg) {
        group = cg;
    }

    public void run() {
        Toast.makeText(group, "A group named " + group.groupName + " already exists", Toast.LENGTH_LONG).show();
    }
}
