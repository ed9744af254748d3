/*
 * When run, writes the profile string given to the constructor under the key "profile", through
 * the static CustomizedListView.ctx. Later reads of "profile", such as the senders' lookups of
 * regid and contactname, then see the new data.
 */
package unnamed;

import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

/**
 * Keeps the profile that updatephoto.php returns (with the new profile photo) as "profile".
 */
public class SaveProfileRunnable implements Runnable {
    final CustomizedListView listView;
    private final String profile;

    public SaveProfileRunnable(CustomizedListView owner, String profile) {
        listView = owner;
        this.profile = profile;
    }

    public void run() {
        StaticVar.saveStr(CustomizedListView.ctx, "profile", profile);
    }
}
