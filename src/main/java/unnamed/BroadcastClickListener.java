/*
 * Turns the broadcast form into a parameter list and hands it to Async under the "broadcast" tag.
 * onClick first settles on a location, falling back to the one BackgroundService keeps, and stops
 * with a toast when neither exists. The sender number and profile fields come from StaticVar
 * storage; the message, country code and coordinates come from the form and the fix. The send
 * button is disabled before the request starts, and this class never enables it again.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.weldabex.Async;
import net.weldabex.BackgroundService;
import net.weldabex.Broadcast;
import net.weldabex.StaticVar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the typed broadcast with the country code and this device's location.
 */
public class BroadcastClickListener implements View.OnClickListener {
    final Broadcast broadcast;
    private final EditText messageText;
    private final EditText countryCodeField;
    private final Button sendButton;

    public BroadcastClickListener(Broadcast b, EditText message, EditText countryCode, Button send) {
        broadcast = b;
        messageText = message;
        countryCodeField = countryCode;
        sendButton = send;
    }

    public void onClick(View v) {
        // As GCMIntentService does, the location kept by BackgroundService stands in when no
        // provider has a fix; without any location the receivers could not check the range.
        Location loc = broadcast.getLocation();
        if (loc == null) loc = BackgroundService.Staticlocation;
        if (loc == null) {
            Toast.makeText(broadcast, "No location available", Toast.LENGTH_LONG).show();
            return;
        }
        // The profile is a stored JSON string, and the name and photo are read out of it by key.
        String profile = StaticVar.getStr(broadcast, "profile");
        // The capacity of 7 matches the seven pairs added below.
        List<NameValuePair> params = new ArrayList<NameValuePair>(7);
        params.add(new BasicNameValuePair("sender", StaticVar.getStr(broadcast, "myphonenumber")));
        params.add(new BasicNameValuePair("sendername", StaticVar.getFromJson(profile, "contactname")));
        params.add(new BasicNameValuePair("photo", StaticVar.getFromJson(profile, "profilephoto")));
        params.add(new BasicNameValuePair("messagevalue", messageText.getText().toString()));
        params.add(new BasicNameValuePair("countrycode", countryCodeField.getText().toString()));
        // Coordinates go out as the text String.valueOf gives, so a latitude of 48.5 is sent as
        // "48.5".
        params.add(new BasicNameValuePair("lat", String.valueOf(loc.getLatitude())));
        params.add(new BasicNameValuePair("lon", String.valueOf(loc.getLongitude())));
        // Disabling before the request keeps a second tap from sending the same broadcast twice.
        sendButton.setEnabled(false);
        new Async(broadcast, params, "broadcast", "https://server.messenger.example/php/broadcast.php");
    }
}
