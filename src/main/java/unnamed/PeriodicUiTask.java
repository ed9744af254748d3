/*
 * Runs once per timer tick off the UI thread. It mutates the row maps of StaticVar.ListSorted in
 * place. Any change to what the user sees is posted to the UI thread as UpdateListRunnable or
 * AdapterSetupRunnable.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.TimerTask;

import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

import org.json.JSONObject;

/**
 * CustomizedListView's one-second task. After a group was deleted or left it rebuilds the list.
 * It counts the unread incoming messages of each contact in StaticVar.JA, shows them as "+N" in
 * the row (a row whose messages were read gets its " " back), keeps the sum in total, and shows
 * the list again when a row changed.
 */
public class PeriodicUiTask extends TimerTask {
    final CustomizedListView listView;

    public PeriodicUiTask(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        try {
            // The flag is cleared before the rebuild is posted, so each delete or leave triggers
            // exactly one rebuild.
            if (CustomizedListView.aftergroupdelete == 1) {
                CustomizedListView.aftergroupdelete = 0;
                listView.runOnUiThread(new UpdateListRunnable(listView));
            }
            String myNumber = StaticVar.getStr(listView, "myphonenumber");
            int sum = 0;
            boolean changed = false;
            for (HashMap<String, String> row : StaticVar.ListSorted) {
                int count = 0;
                for (int i = 0; i < StaticVar.JA.length(); i++) {
                    JSONObject message = StaticVar.JA.getJSONObject(i);
                    // The non-short-circuit & evaluates all three tests. A message without
                    // "messagestatus" or "sender" therefore throws, and the catch below ends the
                    // whole tick.
                    if (message.getString("messagestatus").equalsIgnoreCase("unread") & !message.getString("sender").equalsIgnoreCase(myNumber)
                            & message.getString("sender").equalsIgnoreCase(row.get("artist"))) {
                        count++;
                    }
                }
                // A row whose artist has 3 unread messages shows "+3". When that count drops to 0,
                // "+3" becomes " ". A value without a leading "+" is kept.
                String duration = count > 0 ? "+" + count : (row.get("duration").startsWith("+") ? " " : row.get("duration"));
                if (!duration.equals(row.get("duration"))) {
                    row.put("duration", duration);
                    changed = true;
                }
                sum = sum + count;
            }
            // total is overwritten every tick with the sum over all rows. It is never accumulated
            // across ticks.
            CustomizedListView.total = sum;
            if (changed) {
                // The adapter is set up again only when at least one row's "duration" changed, not
                // on every tick.
                listView.runOnUiThread(new AdapterSetupRunnable(listView));
            }
        } catch (Exception e) {
            // A null StaticVar.JA or ListSorted ends up here too: the tick is logged and retried a
            // second later.
            Log.e("ChatApp", Log.getStackTraceString(e));
        }
    }
}
