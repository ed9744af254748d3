/*
 * On a click, sends non-empty input to the current contact in three steps. It starts an Async
 * tagged "sendmessage", appends a messagepojo to StaticVar.JA and saves JA under "messages". It
 * then clears the input so the read thread redraws. When the contact has little stored data, the
 * text also goes out by SMS.
 */
package unnamed;

import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;
import net.weldabex.messagepojo;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed message: a server request, a local save, and an SMS to an unknown contact.
 */
public class SendMessageListener implements View.OnClickListener {
    final ShowMessages showMessages;

    public SendMessageListener(ShowMessages sm) {
        showMessages = sm;
    }

    public void onClick(View v) {
        String value = ShowMessages.getMessageInput(showMessages).getText().toString();
        // Empty input sends nothing.
        if (value.length() > 0) {
            String me = StaticVar.getStr(showMessages, "myphonenumber");
            String contact = StaticVar.getStr(showMessages, "contactphonenumber");
            String messageDate = new SimpleDateFormat("dd/MM/yy").format(new Date());
            String messageTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
            // The raw List holds BasicNameValuePair entries, seven of them, all strings.
            List values = new ArrayList<BasicNameValuePair>(7);
            values.add(new BasicNameValuePair("sender", me));
            values.add(new BasicNameValuePair("receiver", contact));
            values.add(new BasicNameValuePair("messagetype", "text"));
            values.add(new BasicNameValuePair("messagedate", messageDate));
            values.add(new BasicNameValuePair("messagetime", messageTime));
            values.add(new BasicNameValuePair("messagevalue", value));
            values.add(new BasicNameValuePair("messagestatus", "unread"));
            // The reply is routed by the "sendmessage" tag to the activity's result listener.
            new Async(ShowMessages.getResultListener(showMessages), values, "sendmessage", "https://server.chatapp.example/php/sendmessage.php");
            try {
                // Here the sender is the own phone number, not a display name as in group copies.
                // The status starts as "unread".
                StaticVar.JA.put(new JSONObject(new Gson().toJson(new messagepojo(me, contact, "text", messageDate, messageTime, value, "unread", "0"))));
                // The whole JA is saved each time, so the stored "messages" matches memory and is
                // reloaded when JA is null.
                StaticVar.saveStr(ShowMessages.getHostContext(showMessages), "messages", StaticVar.JA.toString());
            } catch (JSONException e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
            // Cleared after the copies are made; the read thread then redraws with the new message.
            ShowMessages.getMessageInput(showMessages).setText("");
            // Also send the message as SMS when little or no data is stored for the contact
            if (StaticVar.getStr(ShowMessages.getHostContext(showMessages), contact).length() < 10) {
                // The text is sent with a two-line footer. Passing null for both PendingIntents
                // means no sent or delivery result is reported.
                SmsManager.getDefault().sendTextMessage(contact, null, value + "\r\n" + "ChatApp : link.example/app", null, null);
            }
        }
    }
}
