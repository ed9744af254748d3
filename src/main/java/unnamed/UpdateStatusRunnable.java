/*
 * Sends two status requests for the current chat. The first, updatestatus, names the contact as
 * sender and the user as receiver. The second, sendstatus, swaps the two and adds the date and
 * time of the contact's last message found in the shared array StaticVar.JA, which must not be
 * null.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

import org.apache.http.message.BasicNameValuePair;

public class UpdateStatusRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public UpdateStatusRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {

        // The capacities 7 and 4 are only initial sizes; the lists end up holding two and four
        // pairs.
        List statusvalues = new ArrayList<BasicNameValuePair>(7);
        statusvalues.add(new BasicNameValuePair("sender", StaticVar.getStr(emoticon, "contactphonenumber")));
        statusvalues.add(new BasicNameValuePair("receiver", StaticVar.getStr(emoticon, "myphonenumber")));
        new Async(ShowMessagesEmoticon.getCallback(emoticon), statusvalues, "updatestatus", "https://server.example/php/status.php");

        statusvalues = new ArrayList<BasicNameValuePair>(4);
        statusvalues.add(new BasicNameValuePair("sender", StaticVar.getStr(emoticon, "myphonenumber")));
        statusvalues.add(new BasicNameValuePair("receiver", StaticVar.getStr(emoticon, "contactphonenumber")));
        String phone = StaticVar.getStr(emoticon, "contactphonenumber");
        String time = "", date = "";
        // Later matches overwrite earlier ones, so the last message from the contact in array
        // order wins: matches at positions 1 and 4 yield the date and time of position 4. With no
        // match, both values stay empty strings.
        for (int i1 = 0; i1 < StaticVar.JA.length(); i1++) {
            try {
                // A message missing one of these fields throws JSONException, which is logged, and
                // the scan continues with the next message.
                if (StaticVar.JA.getJSONObject(i1).getString("sender").equalsIgnoreCase(phone)) {
                    date = StaticVar.JA.getJSONObject(i1).getString("messagedate");
                    time = StaticVar.JA.getJSONObject(i1).getString("messagetime");
                }
            } catch (Exception e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
        statusvalues.add(new BasicNameValuePair("date", date));
        statusvalues.add(new BasicNameValuePair("time", time));
        new Async(ShowMessagesEmoticon.getCallback(emoticon), statusvalues, "sendstatus", "https://server.example/php/sendstatus.php");

    }
}
