package unnamed;

import net.weldabex.Content;
import net.weldabex.StaticVar;

/**
 * Sends a text message as a push through Content, off the UI thread.
 */
class SendContentRunnable implements Runnable {
    final SendMessageClickListener outer;
    private final String value13;
    private final String messageDate;
    private final String messageTime;

    SendContentRunnable(SendMessageClickListener r, String value131, String messageDate1, String messageTime1) {
        outer = r;
        value13 = value131;
        messageDate = messageDate1;
        messageTime = messageTime1;
    }

    public void run() {
        Content bangu = new Content();
        // The recipient regid is read from the JSON stored under the contact's number.
        bangu.addRegId(StaticVar.getFromJson(StaticVar.getStr(outer.emoticon, outer.emoticon.contactNumber), "regid"));
        // The sender's regid comes from the stored "profile" JSON. The numbers come from the
        // activity fields, not from preferences.
        bangu.createData(outer.emoticon.myNumber, outer.emoticon.contactNumber, value13, "text", messageDate,
                StaticVar.getFromJson(StaticVar.getStr(outer.emoticon, "profile"), "regid"),
                messageTime, "unread", "0");
    }
}
