/*
 * Creates a Content and gives it the stored contact's registration id and the data for a picture
 * message. The data is the file name in listView.pictureName, date and time strings, the sender's
 * own regid and the status "unread". Any exception is logged.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.weldabex.Content;
import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

/**
 * Builds the push of a picture message sent to the stored contact through Content, off the UI thread.
 */
public class PictureSendRunnable implements Runnable {
    final CustomizedListView listView;

    public PictureSendRunnable(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        try {

            Content b = new Content();
            // The contact's stored record is found under a key equal to their phone number. It is
            // JSON, and its "regid" value is passed to addRegId.
            String regId = StaticVar.getFromJson(StaticVar.getStr(CustomizedListView.ctx, StaticVar.getStr(listView, "contactphonenumber")), "regid");

            b.addRegId(regId);

            // Arguments in order: own number, contact number, file name, type "picture", date as
            // dd/MM/yy, own regid from "profile", time as HH:mm:ss, status "unread", then "0".
            b.createData(StaticVar.getStr(listView, "myphonenumber"), StaticVar.getStr(listView, "contactphonenumber"), listView.pictureName, "picture", (new SimpleDateFormat("dd/MM/yy")).format(new Date()), StaticVar.getFromJson(StaticVar.getStr(listView, "profile"), "regid"), (new SimpleDateFormat("HH:mm:ss")).format(new Date()), "unread", "0");
        } catch (Exception e1) {
            Log.e("ChatApp", Log.getStackTraceString(e1));
        }
    }
}
