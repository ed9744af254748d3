/*
 * Shows name, e-mail and picture read from the "profile" JSON in preferences and the own number
 * stored at activation.
 */
package net.weldabex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the stored profile: name, number, e-mail and profile picture.
 */
public class ShowProfile extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_profile);
		// A missing profile reads as "null"; field then turns every value into an empty string.
		String profile = StaticVar.getStr(this, "profile");
		((TextView) findViewById(R.id.profileName)).setText("Name : " + field(profile, "contactname"));
		((TextView) findViewById(R.id.profileNumber)).setText("Number : " + StaticVar.getStr(this, "myphonenumber"));
		((TextView) findViewById(R.id.profileEmail)).setText("E-mail : " + field(profile, "email"));
		// An absent photo ("null") shows the default picture without a download.
		String photo = StaticVar.getFromJson(profile, "profilephoto");
		// The stored photo name is also the local file name passed to FileDowload.
		new FileDowload("https://server.chatapp.example/images/" + photo, photo, this, (ImageView) findViewById(R.id.profilePhoto), null, this, null);
	}

	/**
	 * getFromJson returns "null" for a missing key, an unreadable profile or a JSON null, so in
	 * each case the label ends empty, as in "Name : ".
	 */
	private static String field(String profile, String key) {
		String value = StaticVar.getFromJson(profile, key);
		return value.equalsIgnoreCase("null") ? "" : value;
	}
}
