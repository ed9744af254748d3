/*
 * Lets the user pick one of their groups and one contact, then posts both to the server's invite
 * script. Group names and ids come from the "groups" JSON kept in preferences; contacts come from
 * StaticVar.ListSorted. The spinners show names, while parallel lists keep the ids and numbers
 * that are sent, matched by spinner position.
 */
package net.weldabex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks the server to invite a contact of the list into one of the user's groups; the server
 * pushes a "groupinvite" to that contact.
 */
public class InviteToGroup extends Activity implements ConnectionResult, View.OnClickListener {
	Spinner groupSpinner;
	Spinner contactSpinner;
	/**
	 * groupIds and groupNames hold the same group at the same index, and that index is also the
	 * spinner position.
	 */
	List<String> groupIds = new ArrayList<String>();
	List<String> groupNames = new ArrayList<String>();
	/**
	 * Numbers of the contacts shown in contactSpinner, at the same positions as the shown names.
	 */
	List<String> contactNumbers = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_to_group);
		groupSpinner = (Spinner) findViewById(R.id.inviteGroups);
		contactSpinner = (Spinner) findViewById(R.id.inviteContacts);
		try {
			// Nothing stored gives the text "null", which is no JSON array, so the parse throws,
			// the error is logged and the group spinner stays empty.
			JSONArray groups = new JSONArray(StaticVar.getStr(this, "groups"));
			for (int i = 0; i < groups.length(); i++) {
				groupNames.add(groups.getJSONObject(i).getString("groupname"));
				groupIds.add(groups.getJSONObject(i).getString("groupid"));
			}
		} catch (JSONException e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		// Group rows of the list ("Group : name") are left out.
		List<String> contactNames = new ArrayList<String>();
		// StaticVar.ListSorted must already hold the contact list when this screen opens.
		for (HashMap<String, String> row : StaticVar.ListSorted) {
			if (!row.get("artist").startsWith("Group : ")) {
				contactNames.add(row.get("title"));
				contactNumbers.add(row.get("artist"));
			}
		}
		fill(groupSpinner, groupNames);
		fill(contactSpinner, contactNames);
		((Button) findViewById(R.id.inviteButton)).setOnClickListener(this);
	}

	private void fill(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void onClick(View v) {
		int group = groupSpinner.getSelectedItemPosition();
		int contact = contactSpinner.getSelectedItemPosition();
		// A spinner with no items reports position -1, so with no groups or no contacts nothing is
		// sent.
		if (group < 0 | contact < 0)
			return;
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		params.add(new BasicNameValuePair("phone", contactNumbers.get(contact)));
		params.add(new BasicNameValuePair("groupid", groupIds.get(group)));
		params.add(new BasicNameValuePair("groupname", groupNames.get(group)));
		// The sender is the own number stored at activation.
		params.add(new BasicNameValuePair("sender", StaticVar.getStr(this, "myphonenumber")));
		new Async(this, params, "invitetogroup", "https://server.chatapp.example/php/invitetogroup.php");
	}

	/**
	 * The screen closes once any reply tagged "invitetogroup" arrives; the reply text is not
	 * checked.
	 */
	public void processResult(String serverResponse, String requestType) {
		if (requestType.equalsIgnoreCase("invitetogroup"))
			finish();
	}

	public void setImage(ImageView img, String filename) {
	}
}
