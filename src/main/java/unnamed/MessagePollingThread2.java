/*
 * Runs a background loop for ShowGroupMessagesEmot that compares the size of the group history
 * StaticVar.JG with the last message number the activity has shown. When the history grew and the
 * input is empty, it posts a LayoutRefreshTask to the UI thread and records the new size.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.StaticVar;

/**
 * Polls the group history every 300 ms while threadrun is 1.
 */
public class MessagePollingThread2 extends Thread {
    final ShowGroupMessagesEmot emot;

    public MessagePollingThread2(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void run() {
        // threadrun is static and read once per pass, so the loop ends within about 300 ms of
        // being set to any value other than 1.
        while (ShowGroupMessagesEmot.threadrun == 1) {
            // The view is redrawn only when the history has grown and the input is empty, so
            // typing is never interrupted.
            if ((ShowGroupMessagesEmot.getLastMessageNumber(emot) < StaticVar.JG.length())
                    & (emot.messageEdit.getText().toString().length() == 0)) {
                emot.runOnUiThread(new LayoutRefreshTask(emot));
                // The size is recorded only when a refresh was posted, so messages that arrive
                // while the user types are drawn on the first pass after the input is emptied.
                ShowGroupMessagesEmot.setLastMessageNumber(emot, StaticVar.JG.length());
            }
            try {
                sleep(300);
            } catch (InterruptedException e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
    }
}
