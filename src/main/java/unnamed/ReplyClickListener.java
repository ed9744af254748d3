/*
 * The constructor receives the text field, the incoming intent and the reply button. On a click it
 * builds seven fields: the user's number and name, the intent's sender as receiver, the typed
 * text, the current date and time, and the user's regid. It hides the button and starts an Async
 * tagged "broadcast_reply".
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.BroadcastReply;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Answers the broadcast carried by the intent; the server pushes a "broadcast_reply" to its
 * sender. The reply button is hidden once pressed.
 */
public class ReplyClickListener implements View.OnClickListener {
    final BroadcastReply reply;
    private final EditText message;
    private final Intent intent;
    private final Button button;

    public ReplyClickListener(BroadcastReply br, EditText et, Intent i, Button b) {
        reply = br;
        message = et;
        intent = i;
        button = b;
    }

    public void onClick(View v) {
        String profile = StaticVar.getStr(reply, "profile");
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        params.add(new BasicNameValuePair("sender", StaticVar.getStr(reply, "myphonenumber")));
        // Name and regid both come from the stored "profile" JSON, which is read once above.
        params.add(new BasicNameValuePair("sendername", StaticVar.getFromJson(profile, "contactname")));
        // The reply goes to whoever sent the broadcast, taken from this intent's "sender" extra.
        params.add(new BasicNameValuePair("receiver", intent.getStringExtra("sender")));
        params.add(new BasicNameValuePair("messagevalue", message.getText().toString()));
        params.add(new BasicNameValuePair("date", new SimpleDateFormat("dd/MM/yy").format(new Date())));
        params.add(new BasicNameValuePair("time", new SimpleDateFormat("HH:mm:ss").format(new Date())));
        params.add(new BasicNameValuePair("regid", StaticVar.getFromJson(profile, "regid")));
        // INVISIBLE keeps the button's layout space, so the screen does not shift. Each click
        // sends exactly one reply.
        button.setVisibility(View.INVISIBLE);
        new Async(reply, params, "broadcast_reply", "https://server.messenger.example/php/broadcastreply.php");
    }
}
