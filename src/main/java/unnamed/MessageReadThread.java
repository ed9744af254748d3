/*
 * Runs a background loop for ShowMessages while its activityState is 1. On the first pass it loads
 * StaticVar.JA from the stored "messages" string, or starts an empty array. Each pass it sets
 * every message from the current contact to read, and posts a LayoutReloadTask to the UI thread
 * when the list grew and the input is empty. Then it sleeps 300 ms.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;

import org.json.JSONArray;

/**
 * Polls the shared message list every 300 ms while activityState is 1.
 */
public class MessageReadThread extends Thread {
    final ShowMessages showMessages;

    public MessageReadThread(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        while (showMessages.activityState == 1) {
            // JA is shared static state, so this load runs only while no other code has filled it.
            if (StaticVar.JA == null) {
                try {
                    String storedMessages = StaticVar.getStr(ShowMessages.getHostContext(showMessages), "messages");
                    // A stored string of ten characters or fewer counts as nothing stored. A
                    // longer one that does not parse throws, is logged, and leaves JA null.
                    if (storedMessages.length() > 10) {
                        StaticVar.JA = new JSONArray(storedMessages);
                    }
                } catch (Exception e1) {
                    Log.e("ChatApp", Log.getStackTraceString(e1));
                }
                // with nothing usable stored, the list starts empty
                if (StaticVar.JA == null) {
                    StaticVar.JA = new JSONArray();
                }
            }
            // Mark every message from the current contact as read (in memory only)
            for (int i1 = 0; i1 < StaticVar.JA.length(); i1++) {
                try {
                    // The contact number is read again for each message and compared
                    // case-insensitively. A message with no "sender" throws, and only that message
                    // is skipped.
                    if (StaticVar.JA.getJSONObject(i1).getString("sender")
                            .equalsIgnoreCase(StaticVar.getStr(showMessages, "contactphonenumber"))) {
                        StaticVar.JA.getJSONObject(i1).put("messagestatus", "read");
                    }
                } catch (Exception e1) {
                    Log.e("ChatApp", Log.getStackTraceString(e1));
                }
            }
            // Redraw only when the list has grown and the input is empty, so typing is never interrupted.
            if ((ShowMessages.getLastMessageIndex(showMessages) < StaticVar.JA.length())
                    & (ShowMessages.getMessageInput(showMessages).getEditableText().toString().length() == 0)) {
                showMessages.runOnUiThread(new LayoutReloadTask(showMessages));
                // Recording the length after posting means the same growth is never redrawn twice.
                // While the input holds text the index stays behind, so the redraw comes later.
                ShowMessages.setLastMessageIndex(showMessages, StaticVar.JA.length());
            }
            try {
                sleep(300);
            } catch (InterruptedException e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
    }
}
