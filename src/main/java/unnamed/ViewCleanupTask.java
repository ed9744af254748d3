/*
 * Works on the views of one ShowMessages screen and decides what to remove from its next-message
 * index and from the value stored under the contact's number.
 */
package unnamed;

import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;

/**
 * Clears the message layout before a redraw.
 */
public class ViewCleanupTask implements Runnable {
    final ShowMessages showMessages;

    public ViewCleanupTask(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        // Before the first message is drawn every view goes; otherwise only the input row and notice.
        if (ShowMessages.getNextMessageIndex(showMessages) == 0) {
            showMessages.messageLayout.removeAllViews();
            showMessages.messageLayout.invalidate();
        } else {
            showMessages.messageLayout.removeView(showMessages.inputLayout);
            // The settings key here is the contact's number itself: when the value stored under it
            // has fewer than five characters the notice is removed, and with five or more the
            // notice stays.
            if (StaticVar.getStr(ShowMessages.getHostContext(showMessages), StaticVar.getStr(showMessages, "contactphonenumber")).length() < 5) {
                showMessages.messageLayout.removeView(showMessages.noticeText);
            }
        }
    }
}
