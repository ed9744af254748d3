/*
 * Creates a Content for the current ShowMessages contact. It adds the regid read from the
 * contact's stored JSON record, then passes the picture message data: both numbers, the file name
 * in pictureName, type "picture", date, own regid, time and "unread". Failures are only logged.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.weldabex.Content;
import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;

/**
 * Builds the push for a sent picture through Content.
 */
public class PictureSender implements Runnable {
    final ShowMessages showMessages;

    public PictureSender(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        try {
            Content b = new Content();
            // The inner getStr gives the contact's number, and the outer uses that number as the
            // key of the contact's record.
            b.addRegId(StaticVar.getFromJson(StaticVar.getStr(showMessages, StaticVar.getStr(showMessages, "contactphonenumber")), "regid"));
            b.createData(StaticVar.getStr(showMessages, "myphonenumber"), StaticVar.getStr(showMessages, "contactphonenumber"), showMessages.pictureName, "picture", (new SimpleDateFormat("dd/MM/yy")).format(new Date()), StaticVar.getFromJson(StaticVar.getStr(showMessages, "profile"), "regid"), (new SimpleDateFormat("HH:mm:ss")).format(new Date()), "unread", "0");
        } catch (Exception e1) {
            Log.e("ChatApp", Log.getStackTraceString(e1));
        }
    }
}
