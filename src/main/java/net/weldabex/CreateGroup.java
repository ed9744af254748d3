/*
 * Screen for creating a group: the create button's listener gets this activity, and processResult
 * handles the replies on the request's worker thread. A checkifgroupexist reply longer than ten
 * characters shows a toast, and a reply of false sends a creategroup request. The creategroup
 * reply is stored as the groups list before the group list screen opens.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CreateGroupClickListener;
import unnamed.GroupExistsToast;

public class CreateGroup extends Activity implements ConnectionResult {
	Button createButton; 
	public EditText groupNameField;
	public String groupName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group);
        createButton = (Button)findViewById(R.id.creategroup);
        groupNameField=(EditText) findViewById(R.id.groupname);

        OnClickListener createClickListener = new CreateGroupClickListener(this);
		createButton.setOnClickListener(createClickListener);	
	}
	
	public void processResult(String ServerResponse,String requestType) {
		
		
		if(ServerResponse.length()>10  &  requestType.equalsIgnoreCase("checkifgroupexist")){
		
			runOnUiThread(new GroupExistsToast(CreateGroup.this));
		}
		
		if (ServerResponse.equalsIgnoreCase("false") & requestType.equalsIgnoreCase("checkifgroupexist")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>(4);
			 params.add(new BasicNameValuePair("phone",StaticVar.getStr(CreateGroup.this,"myphonenumber")));
			 params.add(new BasicNameValuePair("role","moderator"));
			 params.add(new BasicNameValuePair("groupname",groupName));
			String groupkey="";
			Random rg= new Random();
			// Twenty digits from nextInt(9), each 0 to 8, are appended to the phone number, so
			// phone 555 gives 555 followed by 20 digits.
			for(int i=0;i<20;i++) {
				groupkey+=rg.nextInt(9);
			}
			 params.add(new BasicNameValuePair("groupid",StaticVar.getStr(CreateGroup.this,"myphonenumber")+groupkey));
			
			 // Tagged creategroup, the type the branch below handles; groupName must already hold
			 // the name that was checked.
			 new Async(CreateGroup.this,params ,"creategroup", "https://server.messenger.example/php/savegroup.php");

		}
		
		//we receive here the groups list
		if(requestType.equalsIgnoreCase("creategroup") ) {
			// The creategroup reply is saved as the groups list, overwriting the stored one.
			StaticVar.saveStr(CreateGroup.this, "groups", ServerResponse);
			Intent intent = new Intent(CreateGroup.this,CustomizedListView.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(intent);
        	finish();

		}
		
	}
	
	public void setImage(ImageView img,String filename) {
		
	}

}
