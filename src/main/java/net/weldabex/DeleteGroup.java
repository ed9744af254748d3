/*
 * Lets a moderator pick one of their groups and delete it. The spinner lists group names from the
 * stored groups JSON where the role is moderator, and the delete button's listener reads it
 * through getSpinner. A getgroupmembers reply sends one leavegroup request per member and posts a
 * GroupDelayedLoader to the UI thread. A getgroups reply replaces the stored groups, sets
 * CustomizedListView.aftergroupdelete and opens that screen.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import org.json.JSONObject;

import unnamed.GroupDelayedLoader;
import unnamed.GroupMembersClickListener;

public class DeleteGroup extends Activity implements ConnectionResult {
	/**
	 * Built at construction with this activity, before onCreate runs.
	 */
	View.OnClickListener deleteClickListener=new GroupMembersClickListener(this);
	
	private Spinner groupSpinner;
	
    /**
     * Static accessor that gives other classes the private spinner; it is null until
     * populateSpinner runs.
     */
    public static Spinner getSpinner(DeleteGroup group) {
    	return group.groupSpinner;
    }
	
	/**
	 * Must run after setContentView because it looks up the spinner.
	 */
	private void populateSpinner() {
		
		groupSpinner =(Spinner) findViewById(R.id.groups);
		groupSpinner.setBackgroundColor(Color.GREEN);	
		
        List<String> groupList= new ArrayList<String>();
        
        JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		try {
			// Expects a JSON array of objects with role and groupname, so [{role: moderator,
			// groupname: g1}] lists g1. A parse error keeps the names collected so far.
			String groups=StaticVar.getStr(this, "groups");
			jsonArray = new JSONArray(groups);
		
			for(int i=0;i<jsonArray.length();i++) {
			jsonObject = jsonArray.getJSONObject(i);
			if (jsonObject.getString("role").equalsIgnoreCase("moderator")) {
				groupList.add(jsonObject.getString("groupname"));
			}
			}
		} catch (JSONException e) {Log.e("Lily",Log.getStackTraceString(e));}
		
       ArrayAdapter<String> groupsAdapter= new ArrayAdapter<String>(DeleteGroup.this,android.R.layout.simple_spinner_item,groupList);
       groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       groupSpinner.setAdapter(groupsAdapter);
       
       }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_group);
       
        populateSpinner();
     
        Button deleteGroup= (Button) findViewById(R.id.deletegroup);
        
       deleteGroup.setOnClickListener(deleteClickListener);
        
        
	}
	
		public void processResult(String ServerResponse,String requestType) {
		
		if(requestType.equalsIgnoreCase("getgroupmembers")) {
			try {
				JSONArray jsonArray = new JSONArray(ServerResponse);	
				for(int k=0;k<jsonArray.length();k++) {
				List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		        params.add(new BasicNameValuePair("phone",jsonArray.getJSONObject(k).getString("phonenumber")));
		        // Phone 555 gives phoned 555_deactivated.
		        params.add(new BasicNameValuePair("phoned",jsonArray.getJSONObject(k).getString("phonenumber")+"_deactivated"));
		        params.add(new BasicNameValuePair("groupid",jsonArray.getJSONObject(k).getString("groupid")));
		    	// Requests are started one by one; an error on a later member stops the loop but
		    	// does not undo the earlier requests.
		    	new Async(this,params ,"leavegroup", "https://server.messenger.example/php/leavegroup.php");
				}
					
				runOnUiThread(new GroupDelayedLoader(this));}
			catch (Exception e) {Log.e("Lily",Log.getStackTraceString(e));}
			
		}
		
		//we receive here the groups list
		if(requestType.equalsIgnoreCase("getgroups") ) {
			
			try {
				StaticVar.saveStr(DeleteGroup.this, "groups", ServerResponse);
				// Static flag set before CustomizedListView starts.
				CustomizedListView.aftergroupdelete=1;
				Intent intent = new Intent(DeleteGroup.this,CustomizedListView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
		}catch (Exception e) {Log.e("Lily",Log.getStackTraceString(e));}
		}
		
	}
	
	public void setImage(ImageView img,String filename) {
		
	}

}
