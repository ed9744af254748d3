/*
 * Shows a group invitation built from the extras of GCMIntentService.currentIntent, with decline
 * wired to a LeaveGroupClickListener and approve to a RefreshGroupsClickListener, both given this
 * activity. processResult closes the screen on leavegroup, and on getgroups saves result under
 * groups, opens CustomizedListView in a new task and then closes.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import unnamed.LeaveGroupClickListener;
import unnamed.RefreshGroupsClickListener;

public class GroupApproval extends Activity implements ConnectionResult {

	EditText invitationText;
	Button approveButton;
	Button declineButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView; Android throws if a feature is
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(2130903068);
		this.approveButton = ((Button) findViewById(R.id.buttonApprove));
		this.declineButton = ((Button) findViewById(R.id.buttonDecline));
		this.invitationText = ((EditText) findViewById(R.id.editTextInvitation));
		this.invitationText.setSingleLine(false);
		this.invitationText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		this.invitationText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		String message = "";
		message = message + "New group invitation";
		message = message + "\n";
		// Needs GCMIntentService.currentIntent to be set in this process, otherwise this throws;
		// the sender extra is shown as the group name and the status extra as who sent it.
		message = message + "Group name : " + GCMIntentService.currentIntent.getStringExtra("sender");
		message = message + "\n";
		message = message + "Sent by " + GCMIntentService.currentIntent.getStringExtra("status");
		invitationText.setText(message);
		invitationText.setBackgroundColor(Color.GREEN);
		LeaveGroupClickListener declineListener = new LeaveGroupClickListener(GroupApproval.this);
		declineButton.setOnClickListener(declineListener);
		RefreshGroupsClickListener approveListener = new RefreshGroupsClickListener(GroupApproval.this);
		approveButton.setOnClickListener(approveListener);

	}

	@Override
	public void setImage(ImageView img, String file) {

	}

	@Override
	public void processResult(String result, String requestType) {
		if (requestType.equalsIgnoreCase("leavegroup")) {
			finish();
		}
		if (requestType.equalsIgnoreCase("getgroups")) {
			try {
				StaticVar.saveStr(this, "groups", result);
				Intent myIntent = new Intent(this, CustomizedListView.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(myIntent);
				// finish runs only if startActivity did not throw, so on failure this screen stays
				// open after the error is logged.
				finish();
			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

		}

	}

}
