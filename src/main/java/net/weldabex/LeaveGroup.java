/*
 * Lets the user pick one of their groups to leave and posts the choice to the server. When the
 * leave reply comes back it asks for the user's groups again and stores the answer as "groups". It
 * then marks CustomizedListView.aftergroupdelete and opens the list. The two requests run in this
 * order because the second is only sent from the first one's result.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Leaves one of the user's groups, then fetches the group list again and shows the contact list.
 */
public class LeaveGroup extends Activity implements ConnectionResult, View.OnClickListener {
	Spinner groupSpinner;
	/**
	 * Group ids at the same positions as the names shown in the spinner.
	 */
	List<String> groupIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_group);
		groupSpinner = (Spinner) findViewById(R.id.leaveGroups);
		List<String> groupNames = new ArrayList<String>();
		try {
			// Missing or unreadable "groups" text is logged and leaves the spinner empty.
			JSONArray groups = new JSONArray(StaticVar.getStr(this, "groups"));
			for (int i = 0; i < groups.length(); i++) {
				groupNames.add(groups.getJSONObject(i).getString("groupname"));
				groupIds.add(groups.getJSONObject(i).getString("groupid"));
			}
		} catch (JSONException e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(adapter);
		((Button) findViewById(R.id.leaveButton)).setOnClickListener(this);
	}

	public void onClick(View v) {
		int position = groupSpinner.getSelectedItemPosition();
		// -1 means the spinner is empty, so nothing is sent.
		if (position < 0)
			return;
		String phone = StaticVar.getStr(this, "myphonenumber");
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("phone", phone));
		// "phoned" is the own number with "_deactivated" appended, for example
		// "+44123456_deactivated".
		params.add(new BasicNameValuePair("phoned", phone + "_deactivated"));
		params.add(new BasicNameValuePair("groupid", groupIds.get(position)));
		new Async(this, params, "leavegroup", "https://server.messenger.example/php/leavegroup.php");
	}

	public void processResult(String serverResponse, String requestType) {
		// First step of the chain: the leave reply triggers a fresh group request with the own
		// number.
		if (requestType.equalsIgnoreCase("leavegroup")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("phone", StaticVar.getStr(this, "myphonenumber")));
			new Async(this, params, "getgroups", "https://server.chatapp.example/php/getgroups.php");
		}
		// Second step: the new group list replaces the stored "groups", so later screens no longer
		// offer the group that was left.
		if (requestType.equalsIgnoreCase("getgroups")) {
			StaticVar.saveStr(this, "groups", serverResponse);
			CustomizedListView.aftergroupdelete = 1;
			Intent intent = new Intent(this, CustomizedListView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	public void setImage(ImageView img, String filename) {
	}
}
