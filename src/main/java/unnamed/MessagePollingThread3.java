/*
 * Runs a background loop while the owner's status is 1, waking about every 300 ms. On each pass it
 * loads the shared message array StaticVar.JA from storage if that array is still null, then marks
 * the current contact's messages as read. It then asks the UI thread to redraw when new messages
 * have arrived and the input box is empty. The save runnables append to the same array from the UI
 * side.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

import org.json.JSONArray;

public class MessagePollingThread3 extends Thread {
    final ShowMessagesEmoticon emoticon;

    public MessagePollingThread3(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        // status is read again on each pass, so setting it to any other value ends the loop after
        // the current pass.
        while (emoticon.status == 1) {
            // The list is loaded from storage only when it is null, and only if the stored string
            // is longer than 10 characters; otherwise it starts empty.
            if (StaticVar.JA == null) {

                try {
                    String storedMessages = StaticVar.getStr(ShowMessagesEmoticon.getAppContext(emoticon), "messages");
                    if (storedMessages.length() > 10) {
                        StaticVar.JA = new JSONArray(storedMessages);
                    }

                } catch (Exception e1) {
                    Log.e("ChatApp", Log.getStackTraceString(e1));
                }
                if (StaticVar.JA == null) {
                    StaticVar.JA = new JSONArray();
                }

            }
            // Mark every message from the current contact as read
            for (int i1 = 0; i1 < StaticVar.JA.length(); i1++) {
                try {
                    if (StaticVar.JA.getJSONObject(i1).getString("sender")
                            .equalsIgnoreCase(StaticVar.getStr(emoticon, "contactphonenumber"))) {
                        // The change is made only in memory, and this loop never writes the array
                        // back to storage.
                        StaticVar.JA.getJSONObject(i1).put("messagestatus", "read");

                    }
                } catch (Exception e1) {
                    Log.e("ChatApp", Log.getStackTraceString(e1));
                }
            }
            // Both operands of & are always evaluated. With a count of 4, an array length of 6 and
            // an empty input, the result is true; any typed text keeps it false, so the redraw
            // waits until the box is cleared.
            final boolean shouldRedraw = (ShowMessagesEmoticon.getMessageCount(emoticon) < StaticVar.JA.length())
                    & (ShowMessagesEmoticon.getMessageInput(emoticon).getEditableText().toString().length() == 0);
            if (shouldRedraw) {
                emoticon.runOnUiThread(new LayoutUpdateRunnable2(this));
                // The count is raised to the array length right after posting, so each increase
                // triggers only one redraw.
                ShowMessagesEmoticon.setMessageCount(emoticon, StaticVar.JA.length());
            }
            try {
                // An interrupt is only logged, and the loop keeps going while status stays 1.
                sleep(300);
            } catch (InterruptedException e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
    }
}
