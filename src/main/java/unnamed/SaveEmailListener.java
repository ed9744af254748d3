/*
 * On a click, reads the name and e-mail fields of SaveSettings together with the stored own number
 * and starts an Async tagged "saveprofile".
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.SaveSettings;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the name and e-mail; the reply is the profile, which processResult stores.
 */
public class SaveEmailListener implements View.OnClickListener {
    final SaveSettings settings;

    public SaveEmailListener(SaveSettings ss) {
        settings = ss;
    }

    public void onClick(View v) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        // The stored own number is what ties the name and e-mail to this user.
        params.add(new BasicNameValuePair("phone", StaticVar.getStr(settings, "myphonenumber")));
        params.add(new BasicNameValuePair("contactname", settings.nameField.getText().toString()));
        params.add(new BasicNameValuePair("email", settings.emailField.getText().toString()));
        // The reply goes to settings.resultListener, not to the activity itself. The tag tells
        // that listener which request answered.
        new Async(settings.resultListener, params, "saveprofile", "https://server.chatapp.example/php/saveprofile.php");
    }
}
