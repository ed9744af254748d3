/*
 * On a click, sends the typed text to the stored group as a "group_text" through an Async tagged
 * "sendgcm". The same message is appended to StaticVar.JG and the whole array is saved under "JG".
 * Clearing the input lets the polling thread redraw.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.ShowGroupMessages;
import net.weldabex.StaticVar;
import net.weldabex.messagepojo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the typed text to the group and keeps a local copy in the group history.
 */
public class SendGroupMessageListener implements View.OnClickListener {
    final ShowGroupMessages group;

    public SendGroupMessageListener(ShowGroupMessages owner) {
        group = owner;
    }

    public void onClick(View v) {
        String text = ShowGroupMessages.getMessageInput(group).getText().toString();
        // Empty input sends nothing.
        if (text.length() > 0) {
            // Date and time are two separate strings, in the formats dd/MM/yy and HH:mm:ss, both
            // in the request and in the local copy.
            String date = new SimpleDateFormat("dd/MM/yy").format(new Date());
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            String profile = StaticVar.getStr(group, "profile");
            // The phone number stands in for a profile without a name.
            String senderName = StaticVar.getFromJson(profile, "contactname");
            // The name comes back as the text "null" when the profile holds no name, so it is
            // compared with that literal.
            if (senderName.equalsIgnoreCase("null"))
                senderName = StaticVar.getFromJson(profile, "phonenumber");
            List<NameValuePair> nvp = new ArrayList<NameValuePair>(9);
            nvp.add(new BasicNameValuePair("sender", StaticVar.getStr(group, "myphonenumber")));
            // The group id goes in the receiver field. The stored "contactname", the name of the
            // conversation now open, is sent as the group name.
            nvp.add(new BasicNameValuePair("receiver", StaticVar.getStr(group, "groupid")));
            nvp.add(new BasicNameValuePair("messagetype", "group_text"));
            nvp.add(new BasicNameValuePair("messagedate", date));
            nvp.add(new BasicNameValuePair("messagetime", time));
            nvp.add(new BasicNameValuePair("messagevalue", text));
            nvp.add(new BasicNameValuePair("messagestatus", "unread"));
            nvp.add(new BasicNameValuePair("groupname", StaticVar.getStr(group, "contactname")));
            nvp.add(new BasicNameValuePair("sendername", senderName));
            // The new Async replaces whatever StaticVar.async held before.
            StaticVar.async = new Async(ShowGroupMessages.getResultListener(group), nvp, "sendgcm",
                    "https://messaging.example/php/GCM.php");
            try {
                // The local copy stores the display name as sender, while the request sends the
                // phone number. The receiver is the group id and the last field is "0".
                StaticVar.JG.put(new JSONObject(new Gson().toJson(new messagepojo(senderName,
                        StaticVar.getStr(group, "groupid"), "group_text", date, time, text, "unread", "0"))));
                // The whole array is written back each time, so the saved "JG" always equals the
                // in-memory history.
                StaticVar.saveStr(group, "JG", StaticVar.JG.toString());
            } catch (Exception e) {
                Log.e("ChatApp", Log.getStackTraceString(e));
            }
            // With the input empty, the polling thread shows the new message.
            ShowGroupMessages.getMessageInput(group).setText("");
        }
    }
}
