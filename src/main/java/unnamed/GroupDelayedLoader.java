/*
 * Runs twice: the first call sets a two-second delay on a Handler and returns, and the second
 * sends the stored phone number in an Async "getgroups" request.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.DeleteGroup;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the groups again once the leavegroup requests have had two seconds to finish.
 */
public class GroupDelayedLoader implements Runnable {
    final DeleteGroup group;
    /**
     * The flag belongs to each instance and is never reset, so any run after the second repeats
     * the request at once.
     */
    private boolean waited = false;

    public GroupDelayedLoader(DeleteGroup dg) {
        group = dg;
    }

    public void run() {
        // The first run only re-posts itself; the second asks for the groups.
        if (!waited) {
            waited = true;
            // new Handler() binds to the calling thread's looper, so the first run must happen on
            // a looper thread, such as the UI thread.
            new Handler().postDelayed(this, 2000);
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("phone", StaticVar.getStr(group, "myphonenumber")));
        new Async(group, params, "getgroups", "https://server.messenger.example/php/getgroups.php");
    }
}
