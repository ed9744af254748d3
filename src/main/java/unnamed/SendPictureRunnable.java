/*
 * Builds a Content message announcing a picture sent to the current contact, with the date and
 * time taken when it runs. Any exception is logged, and the rest of the send is skipped.
 */
package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.weldabex.Content;
import net.weldabex.CustomizedListView;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;

public class SendPictureRunnable implements Runnable {
    final ShowMessagesEmoticon emoticon;

    public SendPictureRunnable(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void run() {
        try {

            Content b = new Content();
            // The contact's stored record is read through CustomizedListView.ctx, while the phone
            // numbers come from the owner.
            String regId = StaticVar.getFromJson(StaticVar.getStr(CustomizedListView.ctx, StaticVar.getStr(emoticon, "contactphonenumber")), "regid");

            b.addRegId(regId);
            b.addRegId(regId);

            // The argument order is the same as for text, with the owner's pictureName as the
            // value and picture as the type.
            b.createData(StaticVar.getStr(emoticon, "myphonenumber"), StaticVar.getStr(emoticon, "contactphonenumber"), emoticon.pictureName, "picture", (new SimpleDateFormat("dd/MM/yy")).format(new Date()), StaticVar.getFromJson(StaticVar.getStr(emoticon, "profile"), "regid"), (new SimpleDateFormat("HH:mm:ss")).format(new Date()), "unread", "0");
        } catch (Exception e1) {
            Log.e("ChatApp", Log.getStackTraceString(e1));
        }
    }
}
