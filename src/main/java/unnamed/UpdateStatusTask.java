/*
 * Sends two form posts through Async, both answered through the ShowMessages screen's result
 * listener under the tags updatestatus and sendstatus. Both phone numbers are read again from the
 * stored settings on every run. The second post also carries the date and time taken from the
 * shared StaticVar.JA message array.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.ShowMessages;
import net.weldabex.StaticVar;

import org.apache.http.message.BasicNameValuePair;

/**
 * Exchanges read status with the server for the current contact.
 */
public class UpdateStatusTask implements Runnable {
    final ShowMessages showMessages;

    public UpdateStatusTask(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        // The contact's messages to this device are read now.
        List statusvalues = new ArrayList<BasicNameValuePair>(2);
        statusvalues.add(new BasicNameValuePair("sender", StaticVar.getStr(showMessages, "contactphonenumber")));
        statusvalues.add(new BasicNameValuePair("receiver", StaticVar.getStr(showMessages, "myphonenumber")));
        new Async(ShowMessages.getResultListener(showMessages), statusvalues, "updatestatus", "https://server.chatapp.example/php/status.php");

        // Then the reverse pair with the date and time of the last message from the contact.
        statusvalues = new ArrayList<BasicNameValuePair>(4);
        statusvalues.add(new BasicNameValuePair("sender", StaticVar.getStr(showMessages, "myphonenumber")));
        statusvalues.add(new BasicNameValuePair("receiver", StaticVar.getStr(showMessages, "contactphonenumber")));
        String phone = StaticVar.getStr(showMessages, "contactphonenumber");
        String time = "", date = "";
        // The loop never breaks, so the last record in JA from the contact supplies the values;
        // for example, with the contact's only record at 10:01:00, time becomes 10:01:00. With no
        // match, both values are sent as empty strings.
        for (int i1 = 0; i1 < StaticVar.JA.length(); i1++) {
            try {
                // The sender is compared ignoring case. A record missing a read key throws, and
                // the exception is logged and the scan goes on; if only messagetime is missing,
                // date is already updated while time keeps the previous value.
                if (StaticVar.JA.getJSONObject(i1).getString("sender").equalsIgnoreCase(phone)) {
                    date = StaticVar.JA.getJSONObject(i1).getString("messagedate");
                    time = StaticVar.JA.getJSONObject(i1).getString("messagetime");
                }
            } catch (Exception e1) {
                Log.e("ChatApp", Log.getStackTraceString(e1));
            }
        }
        statusvalues.add(new BasicNameValuePair("date", date));
        statusvalues.add(new BasicNameValuePair("time", time));
        new Async(ShowMessages.getResultListener(showMessages), statusvalues, "sendstatus", "https://server.chatapp.example/php/sendstatus.php");
    }
}
