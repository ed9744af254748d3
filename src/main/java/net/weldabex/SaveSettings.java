/*
 * Settings screen with an email field and three yes/no toggles, all stored through StaticVar
 * string storage. onCreate fills the email from the saved "profile" JSON, locking the field when a
 * real address is present, and sets each toggle from its stored value. Clicks are handled by
 * listener objects that are given this activity. As a ConnectionResult, processResult saves the
 * returned profile text and goes back to CustomizedListView. Leaving the screen for any reason
 * other than a configuration change also starts CustomizedListView from onDestroy. getLocation is
 * a separate helper that polls the device's last known locations.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.List;

import unnamed.BroadcastToggleListener;
import unnamed.UnknownSenderToggleListener;
import unnamed.SoundAlertToggleListener;
import unnamed.SaveEmailListener;

public class SaveSettings extends Activity implements ConnectionResult {
	
	/**
	 * Both context and resultListener point at this instance, which exposes the activity as those
	 * types to outside code.
	 */
	public Context context = this;
	public Button saveButton;
	public EditText nameField;
	public EditText emailField;
	public ConnectionResult resultListener = this;
	
	// Returns the last known location with the best accuracy over all providers
	private Location findBestLocation() {
    	LocationManager locationmanager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    	// Starting at Float.MAX_VALUE means the first non-null fix always wins. With accuracies of
    	// 50 then 20, the 20 m fix is kept, and on a tie the earlier provider stays.
    	float minaccuracy = Float.MAX_VALUE;
    	Location bestlocation = null;

    	List <String> list = locationmanager.getAllProviders();

    	for (int i=0; i<list.size();i++){
    		// A provider with no cached fix yields null and is skipped.
    		Location curlocation = locationmanager.getLastKnownLocation(list.get(i));
    		if (curlocation != null){
    			float curaccuracy = curlocation.getAccuracy();
    			curlocation.getTime();
    			if (curaccuracy < minaccuracy){
    				minaccuracy = curaccuracy;
    				bestlocation = curlocation;
    			}
    		}
    	}

    	if (bestlocation != null) return bestlocation;
    	else return null;
    }
	
	public Location getLocation(){
		Location bestlocation = findBestLocation();
		
		// Makes up to 100 more attempts back to back with no delay and stops at the first non-null
		// fix, so the method can still end up with null.
		for (int i=0; i<100; i++)
		{
			bestlocation = findBestLocation();
			if (bestlocation != null) break;	             
		}
		
		// When no location was found, these calls throw a NullPointerException, which is logged,
		// and null is returned to the caller.
		try {
		 bestlocation.getLatitude();
		 bestlocation.getLongitude();
		} catch (Exception e)
		{
			Log.e("Lily", Log.getStackTraceString(e));
		}
		return bestlocation;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.savesettings);
		
		saveButton = (Button)findViewById(R.id.settingsSaveButtonId);
		nameField = (EditText)findViewById(R.id.settingsFirstNameId);
		emailField = (EditText)findViewById(R.id.settingsEmailId);
		
		String email = StaticVar.getFromJson(StaticVar.getStr(this, "profile"), "email");
		// A saved address locks the field so it cannot be changed; a value stored as the text
		// "null" or as an empty string leaves the field editable.
		boolean notNullText = !email.equalsIgnoreCase("null");
		boolean notEmpty = email.length()>0;
		if (notNullText&notEmpty){
			emailField.setText(email);
			emailField.setEnabled(false);
			emailField.setFocusable(false);
			emailField.setClickable(false);
		}
		
		ToggleButton broadcastButton = (ToggleButton)findViewById(R.id.settingsToggleBroadcastId);
		ToggleButton unknownButton = (ToggleButton)findViewById(R.id.settingsToggleUnknownSenderId);
		ToggleButton soundButton = (ToggleButton)findViewById(R.id.settingsToggleSoundAlertId);
		
		// Each toggle is checked only when its stored string equals "yes", ignoring case; any
		// other stored value leaves it unchecked.
		String enablebroadcast = StaticVar.getStr(context, "broadcast_enabled");
		if (enablebroadcast.equalsIgnoreCase("yes")){
			broadcastButton.setChecked(true);
		}
		else broadcastButton.setChecked(false);
		
		String unknownconnection = StaticVar.getStr(context, "message_fromnoncontact");
		if (unknownconnection.equalsIgnoreCase("yes")){
			unknownButton.setChecked(true);
		}
		else unknownButton.setChecked(false);
		
		String enablesound = StaticVar.getStr(context, "enablesoundalert");
		if (enablesound.equalsIgnoreCase("yes")){
			soundButton.setChecked(true);
		}
		else soundButton.setChecked(false);
		
		broadcastButton.setOnClickListener(new BroadcastToggleListener(this, broadcastButton));
		unknownButton.setOnClickListener(new UnknownSenderToggleListener(this, unknownButton));
		soundButton.setOnClickListener(new SoundAlertToggleListener(this, soundButton));

		saveButton.setOnClickListener(new SaveEmailListener(this));
	};
	
	@Override
	public void onPause(){
		super.onPause();
	};
	
	@Override 
	public void onBackPressed(){
		super.onBackPressed();
		// Finishing here leads to onDestroy, which reopens the list screen.
		finish();
	};
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Every destroy, including back or finish, reopens the list screen, but not a configuration
		// change such as turning the device, which recreates this screen. SINGLE_TOP reuses the list
		// screen if it is already on top.
		Intent i = new Intent(this, CustomizedListView.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!isChangingConfigurations())
			startActivity(i);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void processResult(String result, String name){
		// Stores the received text as the "profile" that onCreate reads the email from. The
		// following finish also makes onDestroy start the list screen again with the same
		// SINGLE_TOP flag.
		StaticVar.saveStr(context, "profile", result);
		Intent i = new Intent(this, CustomizedListView.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	};
	@Override
	public void setImage(ImageView imageview, String imagename){
		
	};

}
