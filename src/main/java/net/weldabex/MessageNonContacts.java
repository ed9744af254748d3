/*
 * Shows the sender, date, time and text of a message whose data sits in the static
 * GCMIntentService.currentIntent; it reads nothing else.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a text from a number that is not among the contacts, as carried by
 * GCMIntentService.currentIntent: sender, date and time, then the text.
 */
public class MessageNonContacts extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_non_contacts);
		// currentIntent must be set before this screen starts.
		Intent intent = GCMIntentService.currentIntent;
		TextView messageView = (TextView) findViewById(R.id.nonContactMessage);
		// Missing extras print as "null", because Java string concatenation turns null into that
		// word.
		messageView.setText("Message from " + intent.getStringExtra("sender") + "\n" + intent.getStringExtra("date") + " " + intent.getStringExtra("time") + "\n\n" + intent.getStringExtra("messagevalue"));
	}

}
