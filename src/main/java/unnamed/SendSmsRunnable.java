/*
 * Sends the typed text as an SMS to the current contact on a background thread, with a fixed app
 * line appended after a line break.
 */
package unnamed;

import android.telephony.SmsManager;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

class SendSmsRunnable implements Runnable {
    final SendMessageClickListener outer;
    private final String messageText;

    SendSmsRunnable(SendMessageClickListener r, String messageText) {
        outer = r;
        this.messageText = messageText;
    }

    public void run() {
        // Also send the message as SMS when little or no data is stored for the contact
        if (StaticVar.getStr(ShowMessagesEmoticon.getAppContext(outer.emoticon), StaticVar.getStr(outer.emoticon, "contactphonenumber")).length() < 10) {
            final String smsMessage = messageText + "\r\n" +
                    "ChatApp : link.example/app";
            SmsManager smgr = SmsManager.getDefault();
            // The null sent and delivery intents mean no result of the send is reported back.
            smgr.sendTextMessage(StaticVar.getStr(outer.emoticon, "contactphonenumber"), null, smsMessage, null,
                    null);
        }
    }
}
