/*
 * Removes views from the owner's messageContainer: either all of them, or only the input row and,
 * in some cases, the SMS notice.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

public class RemoveViewsRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public RemoveViewsRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        // With a rendered index of 0 every child view is removed, and otherwise the earlier
        // message views stay in place.
        if (ShowMessagesEmoticon.getRenderedIndex(emoticon) == 0) {
            emoticon.messageContainer.removeAllViews();
            emoticon.messageContainer.invalidate();
        } else {
            emoticon.messageContainer.removeView(emoticon.inputView);
            // The notice is removed only when the string stored under the contact's phone number
            // is shorter than 5 characters.
            if (StaticVar.getStr(ShowMessagesEmoticon.getAppContext(emoticon), StaticVar.getStr(emoticon, "contactphonenumber")).length() < 5) {
                emoticon.messageContainer.removeView(emoticon.smsNotice);
            }
        }
    }
}
