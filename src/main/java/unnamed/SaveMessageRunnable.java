/*
 * Appends one sent message, given as a JSON string, to the shared array StaticVar.JA and writes
 * the whole array to storage under the messages key that MessagePollingThread3 reads.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

import org.json.JSONException;
import org.json.JSONObject;

class SaveMessageRunnable implements Runnable {
    final SendMessageClickListener outer;
    private final String json;

    SaveMessageRunnable(SendMessageClickListener r, String json) {
        outer = r;
        this.json = json;
    }

    public void run() {
        try {
            // JA must already exist, because only a JSON error is caught; in that case nothing is
            // appended or saved.
            StaticVar.JA.put(new JSONObject(json));
            StaticVar.saveStr(ShowMessagesEmoticon.getAppContext(outer.emoticon), "messages", StaticVar.JA.toString());
        } catch (JSONException e1) {
            Log.e("ChatApp", Log.getStackTraceString(e1));
        }
    }
}
