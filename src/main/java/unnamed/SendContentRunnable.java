/*
 * Builds a Content message for a sent text on the worker thread that SendMessageClickListener
 * starts, using the date and time taken in that listener.
 */
package unnamed;

import net.weldabex.Content;
import net.weldabex.StaticVar;

class SendContentRunnable implements Runnable {
    final SendMessageClickListener outer;
    private final String messageText;
    private final String messageDate;
    private final String messageTime;

    SendContentRunnable(SendMessageClickListener r, String messageText, String messageDate, String messageTime) {
        outer = r;
        this.messageText = messageText;
        this.messageDate = messageDate;
        this.messageTime = messageTime;
    }

    public void run() {
        Content content = new Content();
        // The receiver's regid is read from the JSON stored under the key equal to the owner's
        // contactNumber field.
        content.addRegId(StaticVar.getFromJson(StaticVar.getStr(outer.emoticon, outer.emoticon.contactNumber), "regid"));
        // The arguments are, in order, sender, receiver, text, type, date, the user's own regid
        // from the stored profile, time, the status unread and a fixed 0.
        content.createData(outer.emoticon.myNumber, outer.emoticon.contactNumber, messageText, "text", messageDate,
                StaticVar.getFromJson(StaticVar.getStr(outer.emoticon, "profile"), "regid"),
                messageTime, "unread", "0");
    }
}
