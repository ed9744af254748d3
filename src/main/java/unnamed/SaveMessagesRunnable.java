/*
 * Adds one message from a JSON string to the shared array StaticVar.JA, then stores the full array
 * as text under the messages key that the polling thread loads.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMessagesRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;
    private final String json;

    public SaveMessagesRunnable(ShowMessagesEmoticon owner, String json) {
        emoticon = owner;
        this.json = json;
    }

    public void run() {
        try {
            StaticVar.JA.put(new JSONObject(json));
            // The whole array is rewritten on every save, so the stored text always mirrors JA
            // right after the append.
            StaticVar.saveStr(ShowMessagesEmoticon.getAppContext(emoticon), "messages", StaticVar.JA.toString());
        } catch (JSONException e1) {
            Log.e("ChatApp", Log.getStackTraceString(e1));
        }
    }
}
