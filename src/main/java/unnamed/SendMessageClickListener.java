/*
 * Sends the typed message when the send button is tapped. It posts the fields to the server,
 * stores a JSON copy in the shared message array and builds a Content message on one thread, and
 * it may send an SMS on another. The input is cleared right after these steps are started, and
 * empty input does nothing.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.StaticVar;
import net.weldabex.messagepojo;

import org.apache.http.message.BasicNameValuePair;

public class SendMessageClickListener implements View.OnClickListener {
    final ShowMessagesEmoticon emoticon;

    public SendMessageClickListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onClick(View v) {

        String messageText = emoticon.emojiconInput.getText().toString();

        if (messageText.length() > 0) {
            // These seven pairs form the fields of the sendmessage request, matching the initial
            // capacity of 7.
            List values = new ArrayList<BasicNameValuePair>(7);
            values.add(new BasicNameValuePair("sender", StaticVar.getStr(emoticon, "myphonenumber")));
            values.add(new BasicNameValuePair("receiver", StaticVar.getStr(emoticon, "contactphonenumber")));
            values.add(new BasicNameValuePair("messagetype", "text"));
            // The date uses a two-digit day, month and year and the time uses 24-hour format. Both
            // are taken once here, so the request, the stored copy and the Content message carry
            // the same values.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            String messageDate = dateFormat.format(new Date());
            String messageTime = timeFormat.format(new Date());
            values.add(new BasicNameValuePair("messagedate", messageDate));
            values.add(new BasicNameValuePair("messagetime", messageTime));
            values.add(new BasicNameValuePair("messagevalue", messageText));
            values.add(new BasicNameValuePair("messagestatus", "unread"));
            new Async(ShowMessagesEmoticon.getCallback(emoticon), values, "sendmessage", "https://server.example/php/sendmessage.php");
            Gson gson = new Gson();
            // The stored copy holds the same fields plus a final 0 that the request does not
            // include.
            messagepojo m = new messagepojo(StaticVar.getStr(emoticon, "myphonenumber"),
                    StaticVar.getStr(emoticon, "contactphonenumber"), "text", messageDate, messageTime, messageText, "unread", "0");
            final String json = gson.toJson(m);
            // The Handler binds to the thread running onClick, so the save runs on that thread
            // about 10 ms later rather than on a worker.
            final Handler handler = new Handler();
            handler.postDelayed(new SaveMessageRunnable(this, json), 10);
            Thread t2 = new Thread(new SendContentRunnable(this, messageText, messageDate, messageTime));
            t2.start();
            // messageText is already a separate String, so clearing the field does not change what
            // the runnables send.
            emoticon.emojiconInput.setText("");

            // SendSmsRunnable decides on its own whether an SMS actually goes out.
            Thread t = new Thread(new SendSmsRunnable(this, messageText));
            t.start();
        }
    }
}
