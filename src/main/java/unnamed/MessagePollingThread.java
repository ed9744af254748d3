/*
 * Loops on its own thread, comparing the group's last shown index with the length of StaticVar.JG.
 * When more messages have arrived, it posts a LayoutUpdateRunnable to the UI thread and records
 * the new length.
 */
package unnamed;

import android.util.Log;

import net.weldabex.ShowGroupMessages;
import net.weldabex.StaticVar;

/**
 * Polls the group history every 300 ms while threadrun is 1.
 */
public class MessagePollingThread extends Thread {
    final ShowGroupMessages group;

    public MessagePollingThread(ShowGroupMessages owner) {
        group = owner;
    }

    public void run() {
        // The static threadrun is read again on each pass, so setting it to anything but 1 ends
        // the loop within about 300 ms.
        while (ShowGroupMessages.threadrun == 1) {
            // The view is redrawn only when the history has grown and the input is empty, so
            // typing is never interrupted.
            if ((ShowGroupMessages.getLastMessageIndex(group) < StaticVar.JG.length())
                    & (ShowGroupMessages.getMessageInput(group).getText().toString().length() == 0)) {
                group.runOnUiThread(new LayoutUpdateRunnable(group));
                // For example, with 5 messages shown and 8 stored, one redraw is posted and 8 is
                // recorded, so the next pass does not post it again.
                ShowGroupMessages.setLastMessageIndex(group, StaticVar.JG.length());
            }
            try {
                sleep(300);
            } catch (InterruptedException e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
    }
}
