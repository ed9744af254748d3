/*
 * Shows the user's device contacts and saved groups as one name-sorted list, and handles the
 * images and files picked or captured from this screen. onCreate restores shared arrays and the
 * cached contact list from stored strings. It then either applies that list or rebuilds it from
 * the device through updatelist, and starts the background service, GCM registration and a
 * one-second UI timer. Network requests go to Async with a tag string, and processResult branches
 * on that tag to store the reply or start the next request. onActivityResult writes picked or
 * captured images to external storage before starting their upload and, for messages, records them
 * locally.
 */
package net.weldabex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DelayedRefreshRunnable;
import unnamed.ClearHistoryDialogListener;
import unnamed.CancelDialogListener;
import unnamed.UpdateListRunnable;
import unnamed.RetryRefreshRunnable;
import unnamed.ContactMessageRunnable;
import unnamed.NoOpRunnable;
import unnamed.AdapterSetupRunnable;
import unnamed.SaveProfileRunnable;
import unnamed.LaunchEmoticonRunnable;
import unnamed.TimerStartTask;
import unnamed.ListRefreshRunnable;
import unnamed.ListUpdateTask;
import unnamed.ItemClickListener;
import unnamed.ContactLongClickListener;
import unnamed.AdapterSetterRunnable;
import unnamed.PictureSendRunnable;
import unnamed.PeriodicUiTask;

/**
 * NewApi lint checks are suppressed for the whole class, which calls framework APIs such as
 * getActionBar. The public static fields below are written by onCreate and updatelist, so each new
 * instance overwrites what an earlier one stored there.
 */
@SuppressLint("NewApi")
public class CustomizedListView extends ActionBarActivity implements ConnectionResult 
{   
    /**
     * Static accessor for the private list view, so code that holds only an activity reference can
     * reach it; it returns null until onCreate has called findViewById.
     */
    public static ListView getListView(CustomizedListView customizedListView) {
		return customizedListView.listView;
	}
	public static Timer timer=null;
    public static Timer timer2=null;
	public static int aftergroupdelete=0;
    Activity activity;
	int pendingCount,lastCount;
    private ActionBar actionBarRef;
    private MenuItem menuItem;
    private ListView listView;
    public static Context ctx;
    public static Activity act;
    String sessionValue;
    /**
     * Replaced on every updatelist call and set on the list view at the same time, so it refers to
     * the adapter built by the most recent rebuild in any instance.
     */
    public static Adapter contactAdapter;
    public static int listPosition;
    public static int total;
    /**
     * Set to this activity in onCreate and passed to Async as the ConnectionResult for most
     * requests, so their replies arrive in processResult.
     */
    static ConnectionResult connectionCallback;
    static int pageIndex;
    String profile,countryCode;
    /**
     * Stays empty until onCreate reads or decrypts the stored number, so a sync or group request
     * built before that carries an empty phone value.
     */
    String myPhone="";
    /**
     * Holds the file name of the image most recently written by onActivityResult. The sendphoto
     * branch of processResult and sendGroupPicture read it later, so it must still hold that name
     * when they run; each onActivityResult call clears it first.
     */
    public String pictureName="";
    String contactPhone="";
    int unreadFilter=1;
    public int currentPosition=0;
    int extraCount=0;
    int retryCount=0;
    int refreshCount=0;
    
    /**
     * Static entry point that lets code holding only an instance run the private server sync.
     */
    public static void requestSync(CustomizedListView obj)
	{
		obj.syncServerData();
	}
    
    /**
     * Requests the group list, posts DelayedRefreshRunnable to the UI thread, then requests a
     * profile for each listed contact whose number starts with '+'. Each profile reply comes back
     * tagged with that number and is stored by the '+' branch of processResult.
     */
    private void syncServerData()
    {
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("phone",myPhone));
        // The "getgroups" tag selects the processResult branch that stores the reply under
        // "groups" and posts RetryRefreshRunnable.
        new Async(connectionCallback,nameValuePairs,"getgroups","https://server.chatapp.example/php/getgroups.php");
    	runOnUiThread(new DelayedRefreshRunnable(this));
    	    	
    	try
    	{
    		
    	for (int counter = 0; counter < StaticVar.ListSorted.size(); counter++) 
			{
				StaticVar.ListSorted.get(counter);
				String contactPhone=StaticVar.ListSorted.get(counter).get("artist");
				List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
    			nameValuePairs1.add(new BasicNameValuePair("phone",contactPhone));
          		// Group rows have phone values beginning "Group : ", so no profile is requested
          		// for them. An empty phone value makes charAt throw, and the catch below ends the
          		// loop with the remaining contacts left unrequested.
          		if(contactPhone.charAt(0)=='+')
        			new Async(connectionCallback,nameValuePairs1,contactPhone,"https://server.chatapp.example/php/checkprofile.php");
			}
    	}
    	catch(Exception e)
    	{
    		Log.e("Lily", Log.getStackTraceString(e));
    	}
    }
    
    /**
     * Sets ViewConfiguration's private sHasPermanentMenuKey flag to false through reflection, so
     * the action bar shows its overflow button even on devices with a hardware menu key.
     */
    private void disablePermanentMenuKey() {
    	try {
    	    ViewConfiguration config = ViewConfiguration.get(this);
    	    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
    	    // On platforms without this private field getDeclaredField throws, and the empty catch
    	    // leaves the menu key behaviour unchanged.
    	    if (menuKeyField != null) {
    	        menuKeyField.setAccessible(true);
    	        menuKeyField.setBoolean(config, false);
    	    }
    	} catch (Exception ex) {
    	    // Ignore
    	}
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		// Read before the loading below fills StaticVar.JA, so it records whether that array
		// already existed when this activity was created. The later first-run branch depends on
		// this.
		JSONArray existingMessages=StaticVar.JA;
        super.onCreate(savedInstanceState);
        disablePermanentMenuKey();
        setContentView(R.layout.listview3);
        
        // Each of the three arrays is parsed from its stored string only when it is still null.
        // Any parse failure, including a missing or malformed value, falls back to an empty array,
        // so all three are non-null after these blocks.
        if(StaticVar.JA==null)
        {
        	try
        	{
        		String s=StaticVar.getStr(this, "messages");
        		StaticVar.JA=new JSONArray(s);
        	}
        	catch(Exception e)
        	{
        		StaticVar.JA=new JSONArray();
        	}
        }
        
        if(StaticVar.JG==null)
        {
        	try
        	{
        		String s=StaticVar.getStr(this, "JG");
        		StaticVar.JG=new JSONArray(s);
        	}
        	catch(Exception e)
        	{
        		StaticVar.JG=new JSONArray();
        	}
        }

        if(StaticVar.JR==null)
        {
        	try
        	{
        		String s=StaticVar.getStr(this, "JR");
        		StaticVar.JR=new JSONArray(s);
        	}
        	catch(Exception e)
        	{
        		StaticVar.JR=new JSONArray();
        	}
        }
        
        // The colour is set through the support action bar, while the custom title view below goes
        // through the framework getActionBar; both calls must succeed or onCreate throws here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0088ff")));
        ActionBar actionBarRef = getActionBar();
        actionBarRef.setTitle("");             
        actionBarRef.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBarRef.setDisplayShowCustomEnabled(true);
        actionBarRef.setCustomView(R.layout.actionbar);
        
        // These statics are assigned before any list building, because updatelist builds its
        // Adapter from act and ctx and requests use connectionCallback.
        ctx=getApplicationContext();
        act=CustomizedListView.this;
        this.activity = this; 
        pageIndex=1;
        listPosition=0;
        connectionCallback = this;
        listView = (ListView) findViewById(R.id.listviewXYZ);
        listView.setFastScrollEnabled(true);
        listView.setScrollingCacheEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // Only an activated account gets the contact list, services and sync; otherwise the else
        // branch sends the user to ActivateAccount and finishes this activity.
        if(StaticVar.getStr(ctx, "account_activated").equalsIgnoreCase("yes"))
    	{
        	// Restores the list from the "Contacts" JSON that updatelist saves, copying the five
        	// keys of each entry into a map. If any entry lacks one of them, getString throws, the
        	// catch swallows it, and the entries read so far stay in the list without applyadapter
        	// running here.
        	if(StaticVar.ListSorted==null)
        	{	
        	String js=StaticVar.getStr(ctx, "Contacts");
		    StaticVar.ListSorted = new ArrayList<HashMap<String, String>>();
		    try
		    {
		    	JSONArray jArr =new JSONArray(js);
		    	StaticVar.ListSorted = new ArrayList<HashMap<String, String>>();
		    	for (int i = 0; i < jArr.length(); i++) 
				{
		 
		       HashMap<String, String> contact = new HashMap<String, String>();
	           contact.put(idKey, jArr.getJSONObject(i).getString(idKey));
			   contact.put(thumbUrlKey, jArr.getJSONObject(i).getString(thumbUrlKey));
	           contact.put(titleKey, jArr.getJSONObject(i).getString("title"));
		       contact.put(unreadKey, jArr.getJSONObject(i).getString(unreadKey));
			   contact.put(phoneKey, jArr.getJSONObject(i).getString(phoneKey));
	           StaticVar.ListSorted.add(contact);
	           }	
		    	applyadapter();
		    }
		    catch(Exception e)
		    {
		    	
		    }
        	}
		    
	        // The list is applied directly only when total is positive and a list exists;
	        // otherwise updatelist rebuilds it from the device contacts and stored groups, which
	        // also sets the adapter.
	        if(total >0 & StaticVar.ListSorted != null)
	        {
	        	applyadapter();
	        }else {updatelist();}
	        
	        // Only when the shared array was absent at creation is the stored phone number
	        // decrypted and written back under "myphonenumber", and TimerStartTask scheduled.
	        // Otherwise the already stored plain number is used.
	        if(existingMessages==null)
        	{
                String phone = StaticVar.getStr(ctx, "phone_number");
                myPhone = StaticVar.getStr(ctx, "myphonenumber");
                Encryption ec = new Encryption();
                // The decrypted value replaces whatever "myphonenumber" held, so later reads of
                // that key by this class and by processResult see the decrypted number.
                String d_phone=ec.decrypt("<SECRET_KEY>",phone);
                myPhone=d_phone;
                StaticVar.saveStr(ctx,"myphonenumber",myPhone);   
                // A local java.util.Timer runs TimerStartTask once, about 9 ms later, on the
                // timer's own background thread rather than the UI thread.
                Timer timer = new Timer();
                TimerTask task = new TimerStartTask(this);
                timer.schedule(task, 9);
        	}
        	else
        	{
        		myPhone = StaticVar.getStr(ctx, "myphonenumber");
        	}
	        
	        // When the "afterreboot" flag is "1", it is reset to "0" and the task is moved to the
	        // background. The activity still finishes its setup but is not left in front.
	        if(StaticVar.getStr(this,"afterreboot").equalsIgnoreCase("1"))
	        {
	        	StaticVar.saveStr(ctx,"afterreboot","0");
	        	moveTaskToBack(true);
	        }
	        
	        // The service is started on every creation of the activated screen; startService on an
	        // already running service only delivers the intent again.
	        Intent i = new Intent(this, BackgroundService.class);
	        startService(i);
	        GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
        	// GCMRegistrar returns an empty registration id when the device has not yet
        	// registered, and only then is registration started with the configured sender id.
        	final String regId = GCMRegistrar.getRegistrationId(this);
        	if (regId.equals(""))
        	{
        		registerGcm();
        	}
	        
	        profile = StaticVar.getStr(ctx, "profile");
	        countryCode =  StaticVar.getStr(ctx, "country_code");
        	
	        // The group list is fetched here only when the stored "groups" value is the text
	        // "null"; the reply is handled by the "getgroups" branch of processResult.
	        if(StaticVar.getStr(this, "groups").equalsIgnoreCase("null"))
        	{
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("phone",myPhone));
            new Async(connectionCallback,nameValuePairs,"getgroups","https://server.chatapp.example/php/getgroups.php");
        	}
        	
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        	nameValuePairs.add(new BasicNameValuePair("phone",myPhone));
        	nameValuePairs.add(new BasicNameValuePair("passwd","<SECRET_KEY>"));
            
            if(StaticVar.JA==null)
            {
            	try
            	{
            		String s=StaticVar.getStr(ctx, "messages");
            		
            		if(s.length()>10 & StaticVar.JA==null)
            			StaticVar.JA=new JSONArray(s);
            	}
            	catch(Exception e)
            	{
            		StaticVar.JA=new JSONArray();
            		Log.e("Lily", Log.getStackTraceString(e));
            	}
            }
            
            if(StaticVar.JG==null)
            {
            	try
            	{
            		String s=StaticVar.getStr(ctx, "JG");
            		StaticVar.JG=new JSONArray(s);
            	}
            	catch(Exception e)
            	{
            		StaticVar.JG=new JSONArray();
            	}
            }
            
            // Runs once while the "contactsupdated" flag is not "true". It rebuilds the list now,
            // schedules ListRefreshRunnable after 30 s and ListUpdateTask after 120 s on the main
            // looper, and sets the flag so later creations skip this block.
            if(!StaticVar.getStr(ctx, "contactsupdated").equalsIgnoreCase("true"))
            {
            	updatelist();
            	Handler h = new Handler();
            h.postDelayed(new ListRefreshRunnable(this), 30000);
            StaticVar.saveStr(ctx, "contactsupdated","true");
           
                h = new Handler();
                h.postDelayed(new ListUpdateTask(this), 120000);
            }
            
    	}
    	else
    	{
    		// Without an activated account this screen hands over to ActivateAccount and finishes.
    		// The timer and listeners below are still set up before onCreate returns.
    		Intent intent = new Intent(CustomizedListView.this, ActivateAccount.class);
    		startActivity(intent);  
    		finish();
    	}
    	// timer2 runs PeriodicUiTask immediately and then every 1000 ms on the timer thread until
    	// onDestroy cancels it. Being static, it is replaced by each new onCreate.
    	timer2 = new Timer();
	    timer2.scheduleAtFixedRate(new PeriodicUiTask(this), 0, 1000);
	    
	    listView.setVerticalScrollBarEnabled(false);
	    // Click and long-click handling are attached after the adapter work, whichever branch ran.
	    listView.setOnItemClickListener(new ItemClickListener(this));
	    listView.setOnItemLongClickListener(new ContactLongClickListener(this));
    }

    /**
     * Only posts AdapterSetterRunnable to the UI thread, so the adapter change happens after the
     * caller returns. The return value is always 1.
     */
    public int applyadapter()
    {
    	runOnUiThread(new AdapterSetterRunnable(this));
    	return 1;
    }
    
	
	/**
	 * Starts asynchronous GCM registration with the configured sender id; the result arrives
	 * outside this class.
	 */
	private void registerGcm()
	{
		GCMRegistrar.register(this, Config.SENDER_ID);
	}

	/**
	 * Keys of each contact map. The phone number is stored under "artist" and the unread marker
	 * under "duration", and parts of the class use these literal strings directly, so changing a
	 * constant alone would split readers from writers.
	 */
	static final String idKey = "id";
	static final String thumbUrlKey = "thumb_url";
	static final String titleKey = "title";
	static final String unreadKey = "duration";
	static final String phoneKey = "artist";
	static final String songKey = "song";
	private ArrayList<HashMap<String, String>> contactList;
	
	/**
	 * Rebuilds the shared contact list from the device phone numbers plus the stored groups, sorts
	 * it by title, removes repeated numbers, saves it under "Contacts" and "list", and sets a new
	 * Adapter on the list view. It touches the view directly, so it must run on the UI thread.
	 */
	public void	updatelist () 
	{
		contactList = new ArrayList<HashMap<String, String>>();
		ContentResolver cr = getContentResolver();
		// The Phone content URI yields one row per phone number, so a contact with two numbers
		// produces two entries here, each with the same display name.
		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        int counter=0;
		while (cur.moveToNext()) 
           {
			String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			HashMap<String, String> contact = new HashMap<String, String>();
			
			// Only numbers beginning with '+' or '0' are kept; any other row is skipped without
			// consuming an id.
			if(phoneNumber.charAt(0)=='+' | phoneNumber.charAt(0)=='0')
			{
			  // A leading 0 is replaced by the stored country code
			  if(phoneNumber.charAt(0)=='0')
			  {
				// The leading 0 is dropped and the stored country code prefixed. For example,
				// "07123-456 789" with country code "+44" becomes "+447123-456 789" before the
				// cleanup below.
				String withCountryCode="";
					withCountryCode=StaticVar.getStr(ctx, "country_code");
				for(int t=1;t<phoneNumber.length();t++)
				{
					withCountryCode=withCountryCode+phoneNumber.charAt(t);
				}
				
				phoneNumber=withCountryCode;
			  }
			    
			  String numberStringNoHyphen="";
			  
			  // Hyphens and whitespace are removed, so the example above becomes "+447123456789".
			  // This cleaned form is both the list's phone value and the key used to look up a
			  // cached profile.
			  for (int count = 0; count < phoneNumber.length(); count++) 
				{
					if(phoneNumber.charAt(count) != '-'
				       & !Character.isWhitespace(phoneNumber.charAt(count)))
						numberStringNoHyphen=numberStringNoHyphen+phoneNumber.charAt(count);			
				}
			  // Ids run 1, 2, 3... across contacts and then groups, and are assigned before
			  // duplicates are dropped, so the final list can have gaps in its ids.
			  counter=counter+1;
			  contact.put(idKey, Integer.toString(counter));
			  
			  // A stored value longer than 10 characters under the number is read as the profile
			  // JSON saved by processResult. Its contactname and profilephoto replace the device
			  // name and the empty photo unless the field reads as the text "null".
			  if(StaticVar.getStr(ctx, numberStringNoHyphen).length()>10)
			  {
				  String contactname=StaticVar.getFromJson(StaticVar.getStr(ctx, numberStringNoHyphen),"contactname");
				  String profilephoto=StaticVar.getFromJson(StaticVar.getStr(ctx, numberStringNoHyphen),"profilephoto");
				  
				  if(!contactname.equalsIgnoreCase("null"))
					 contact.put(titleKey,contactname);
				  else
					  contact.put(titleKey, contactName);
				  if(!profilephoto.equalsIgnoreCase("null"))
					  contact.put(thumbUrlKey, profilephoto); 
				  else
					  contact.put(thumbUrlKey,""); 
			  }
			  else
			  {
				  contact.put(titleKey, contactName);
				  contact.put(thumbUrlKey,""); 
			  }
			  
			  contact.put(phoneKey, numberStringNoHyphen);
			  // New entries carry a single space as the unread marker and groups an empty string.
			  contact.put(unreadKey, " ");
			  
			    contactList.add(contact);

				}
			}
		cur.close();
		// The stored "groups" string is parsed as a JSON array of objects with a "groupname". A
		// parse failure is logged, and the list then holds device contacts only.
		String listofgroups=StaticVar.getStr(this, "groups");
		
		try
		{
			JSONArray groupnames = new JSONArray(listofgroups);
			for(int i=0;i<groupnames.length();i++)
			{
				HashMap<String, String> contact = new HashMap<String, String>();
				counter=counter+1;
				contact.put(idKey, Integer.toString(counter));
				contact.put(titleKey, groupnames.getJSONObject(i).getString("groupname"));
				contact.put(thumbUrlKey,"");
				// The phone value of a group is "Group : " plus its name. This keeps the '+'
				// checks in syncServerData from treating it as a number and makes the duplicate
				// check below compare groups by name.
				contact.put(phoneKey, "Group : "+groupnames.getJSONObject(i).getString("groupname"));
				contact.put(unreadKey, "");
				contactList.add(contact);
			}
		}
		catch(JSONException e)
		{
			Log.e("Lily", Log.getStackTraceString(e));
		}
		
    	// A null title here would make Arrays.sort throw; the titles come from the device display
    	// name, the cached contactname or the group name.
    	String[] namearray = new String[contactList.size()];
    	for(int i=0;i<contactList.size();i++)
    	{
    	namearray[i]=contactList.get(i).get("title");	
    	}
    	// The sort uses String's natural, case-sensitive order, so every title starting with an
    	// uppercase letter comes before any starting with a lowercase one.
    	Arrays.sort(namearray);
    	
    	// Rebuild the list in name order, skipping entries whose number is already listed
    	StaticVar.ListSortedTemp = new ArrayList<HashMap<String, String>>();
    	// For each sorted title, every entry whose title matches it case-insensitively is appended
    	// unless its phone value is already present. For example, titles bob(p1), Alice(p2),
    	// Bob(p1) sort to Alice, Bob, bob and give the list Alice(p2), bob(p1).
    	boolean duplicate=false;
    	for(int k=0;k<contactList.size();k++)
    	{
    	for(int j=0;j<contactList.size();j++)
    	{
    		 duplicate=false;
    		if(namearray[k].equalsIgnoreCase(contactList.get(j).get("title")))
    		{
    			if(StaticVar.ListSortedTemp.size()>0)
    			{
    				duplicate=false;
    				for(int i=0;i<StaticVar.ListSortedTemp.size();i++)
        			{
    					if(StaticVar.ListSortedTemp.get(i).get("artist").equalsIgnoreCase(contactList.get(j).get("artist")))
    					{duplicate=true;}
        			}
    			}
    			if(duplicate==false)
        			StaticVar.ListSortedTemp.add(contactList.get(j));
    		}
    	}
    	}
    	
    	// The shared list becomes a copy, so later changes to the temporary list do not reach it.
    	StaticVar.ListSorted = new ArrayList<HashMap<String, String>>(StaticVar.ListSortedTemp);
    	
    	ArrayList<HashMap<String, String>> inputList = new ArrayList<HashMap<String, String>>(StaticVar.ListSortedTemp);
    	Gson gson = new Gson();
		// The TypeToken supplies the generic list-of-maps type, which Gson cannot recover from the
		// list object alone.
		JsonElement element = gson.toJsonTree(inputList, 
		new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
		JsonArray jsonArray = element.getAsJsonArray();
		StaticVar.saveStr(ctx, "Contacts",jsonArray.toString());
		
		StaticVar.saveStr(ctx,"list",new Gson().toJson(StaticVar.ListSorted));
    	// The adapter is built from the static act and ctx set in onCreate, so updatelist must not
    	// run before them.
    	contactAdapter = new Adapter(act,StaticVar.ListSorted, ctx);
    	listView.setAdapter(contactAdapter);

    	listView.setVerticalScrollBarEnabled(false);
	}

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getMenuInflater().inflate(R.menu.main,menu);
        return true;
    }
    
    /**
     * Branches on the request code: 9 sends a picked image to a contact, 10 to a group, 3 uploads
     * a picked file, 0 sets the profile photo from a picked image, and 1 sends a camera thumbnail.
     * Each image branch writes its own file before starting the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
    	// Cleared on every result, so a name left by an earlier pick is never reused by a later
    	// reply.
    	pictureName="";
      	
    	// The single & evaluates both sides, but only the comparison can change the outcome here,
    	// so a null intent skips the branch either way.
    	if(data!=null & requestCode==9) 
    	{
	        Uri imageUri = data.getData();
	        String[] filePathColumn = {MediaStore.Images.Media.DATA};
	        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturepath = cursor.getString(columnIndex);
	        // First decode with inJustDecodeBounds=true to check dimensions
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // The first decode reads only the stored width and height without allocating pixels;
	        // these are the dimensions used for the rotation crop below.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(picturepath, options);
	        
	        double height = options.outHeight;
	        double width = options.outWidth;
	    	
	        // A file that cannot be decoded returns null and ends the whole method after closing
	        // the cursor.
	        Bitmap bm = BitmapFactory.decodeFile(picturepath);
	        // A file that decodes to no picture is not sent
	        if (bm == null)
	        {
	        	cursor.close();
	        	return;
	        }
	        
            ExifInterface exif;
			try 
			{
				exif = new ExifInterface(picturepath);
			
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int rotate = 0;
            int orientation=0;
            // A missing orientation tag counts as normal, so the image is only scaled.
            if(exifOrientation!=null)
            	orientation=Integer.parseInt(exifOrientation);
            else
            	orientation = ExifInterface.ORIENTATION_NORMAL;

            // Only the three rotation values and normal are mapped. Flip and transpose values
            // leave rotate at 0.
            switch (orientation) 
            {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotate = 0;
                break;
            }

            Matrix matrix = new Matrix();
            // The rotation is about the bitmap's centre, and createBitmap then computes the bounds
            // of the rotated result, so 90 and 270 swap its width and height.
            matrix.setRotate(rotate, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,  (int)width,
                    (int)height, matrix, true);
            // Scale to a width of 500 pixels
            double scale=500.0/rotatedBitmap.getWidth();
            // The factor 500 divided by the rotated width brings every image to 500 pixels wide,
            // keeping its proportions. For example, 2000x1500 gives a factor of 0.25 and a 500x375
            // bitmap; narrower images are enlarged.
            bm=Bitmap.createScaledBitmap(rotatedBitmap, (int)(rotatedBitmap.getWidth()*scale), (int)(rotatedBitmap.getHeight()*scale), false);
			} 
			catch (IOException e) 
			{
				// If reading EXIF fails, bm stays the full-size unrotated decode and is written
				// unscaled.
				Log.e("Lily", Log.getStackTraceString(e));
			}
	        cursor.close();
		    
	        // Both directories are created on demand; mkdirs failing leaves the later
	        // FileOutputStream to throw into the catch below.
	        String root = Environment.getExternalStorageDirectory().toString();
			File packageDirectory = new File(root + "/LilyCache");
			File packageDirectory2 = new File(root + "/FileCache");
        	String randomName= "";
        	SimpleDateFormat stampFormat = new SimpleDateFormat("ddMMyyHHmmss");
        	String timeStamp = stampFormat.format(new Date());    
        	
        	if (!packageDirectory.exists()) 
        	{
        		packageDirectory.mkdirs();
        	}

        	if (!packageDirectory2.exists()) 
        	{
        		packageDirectory2.mkdirs();
        	}
        	
	        // Twenty digits, each from nextInt(9) and so in 0 to 8, then the 12-character
	        // ddMMyyHHmmss stamp and ".JPG", give a 36-character name.
	        Random random = new SecureRandom();
	        for(int i=0;i<20;i++)
		    {
			    randomName=randomName+random.nextInt(9);
		    }
	        randomName=randomName+timeStamp;
		    randomName=randomName+".JPG";
		    pictureName=randomName;
        	File file = new File(packageDirectory,pictureName);
	        // An existing file of the same name in the first directory is deleted; the second copy
	        // is simply overwritten by FileOutputStream.
	        if (file.exists())
            {
               file.delete();
        	}
        	
        	try
	        {
	 	        // The same JPEG at quality 99 goes to both directories under one name; the upload
	 	        // below reads the copy in the first.
	 	        FileOutputStream out = new FileOutputStream(packageDirectory + File.separator + pictureName);
	            FileOutputStream out2 = new FileOutputStream(packageDirectory2 + File.separator + pictureName);
	 	         
		        int quality = 99;
	 	     
	 	        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
	 	        bm.compress(Bitmap.CompressFormat.JPEG, quality, out2);
		        
	 	        out.flush();
	 	        out2.flush();
	 	        out.close();
	 	        out2.close();
			    System.gc();
	     
	 	        String pathtopic=Environment.getExternalStorageDirectory().toString() + "/LilyCache/" + pictureName;
	 	        // The UploadFile is stored in the shared pic field with the "sendpicturetocontact"
	 	        // tag.
	 	        StaticVar.pic = new UploadFile("https://server.chatapp.example/php/uploadfile.php",pathtopic,pictureName,StaticVar.getStr(this, "myphonenumber"),this,"sendpicturetocontact");
	 	       try
		       {
		       // The message is sent from the stored own number to the stored
		       // "contactphonenumber", with the file name as its value and status "unread".
		       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			   nameValuePairs.add(new BasicNameValuePair("filename",pictureName));
			   nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
			   nameValuePairs.add(new BasicNameValuePair("receiver",StaticVar.getStr(this, "contactphonenumber")));
		       nameValuePairs.add(new BasicNameValuePair("messagetype","picture"));
			   SimpleDateFormat dateFormat = new SimpleDateFormat(
	         		"dd/MM/yy");
	           SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			   nameValuePairs.add(new BasicNameValuePair("messagedate",dateFormat.format(new Date())));
			   nameValuePairs.add(new BasicNameValuePair("messagetime",timeFormat.format(new Date())));
			   nameValuePairs.add(new BasicNameValuePair("messagevalue",pictureName));
			   nameValuePairs.add(new BasicNameValuePair("messagestatus","unread"));
			   new Async(this,nameValuePairs,"sendpicturetocontact2XYZ","https://server.chatapp.example/php/sendmessage.php");
		       try
			   {
				  // PictureSendRunnable runs on its own thread, so it overlaps with the local
				  // recording below.
				  Thread t = new Thread(new PictureSendRunnable(this));
				  t.start();
			   }
		       catch(Exception e)
	           {
				   Log.e("Lily", Log.getStackTraceString(e));
			   }
	        
			   try 
	           {
	              	 // The local record mirrors the sent fields with the own phone as sender. Its
	              	 // date and time are formatted again, so they can differ by a second from the
	              	 // values sent.
	              	 String messageJson = new Gson().toJson(
	   	     	new messagepojo(StaticVar.getStr(this, "myphonenumber"),
	   	     			StaticVar.getStr(this, "contactphonenumber"),
	   	     			"picture",
	   	     			new SimpleDateFormat(
	   	     	         		"dd/MM/yy").format(new Date()),
	   	     	         	new SimpleDateFormat("HH:mm:ss")
	   	     	         		.format(new Date()),pictureName,"unread","0"));

	           	JSONObject obj = new JSONObject(messageJson);
	           	StaticVar.JA.put(obj);
	           	// The whole array is saved under "messages" after each append, so the stored copy
	           	// matches the in-memory array when ShowMessagesEmoticon opens.
	           	StaticVar.saveStr(ctx, "messages",StaticVar.JA.toString());
	           	Intent m = new Intent(getApplicationContext(), ShowMessagesEmoticon.class);
      	 	    startActivity(m);

	           } 
			   catch (JSONException e) 
			   {
	              e.printStackTrace();
			   }
		       }
		       catch(Exception e3)
		       {
		    	   Log.e("Lily", Log.getStackTraceString(e3));
		       }
	        }
	        catch(Exception e)
	        {
	        	Log.e("Lily", Log.getStackTraceString(e));
	        }
        }
    	
    	// Same decode, rotation, scaling and two-directory write as request code 9, but the upload
    	// is tagged "sendpicturetogroup" and the message goes out through sendGroupPicture.
    	if(data!=null & requestCode==10) 
    	{
	        Uri imageUri = data.getData();
	        String[] filePathColumn = {MediaStore.Images.Media.DATA};
	        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturepath = cursor.getString(columnIndex);
	        // First decode with inJustDecodeBounds=true to check dimensions
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(picturepath, options);
	        
	        double height = options.outHeight;
	        double width = options.outWidth;
	    	
	        Bitmap bm = BitmapFactory.decodeFile(picturepath);
	        // A file that decodes to no picture is not sent
	        if (bm == null)
	        {
	        	cursor.close();
	        	return;
	        }
	        
            ExifInterface exif;
			try 
			{
				exif = new ExifInterface(picturepath);
			
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int rotate = 0;
            int orientation=0;
            if(exifOrientation!=null)
            	orientation=Integer.parseInt(exifOrientation);
            else
            	orientation = ExifInterface.ORIENTATION_NORMAL;

            switch (orientation) 
            {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                rotate = 0;
                break;
            }

            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,  (int)width,
                    (int)height, matrix, true);
            // Scale to a width of 500 pixels
            double scale=500.0/rotatedBitmap.getWidth();
            bm=Bitmap.createScaledBitmap(rotatedBitmap, (int)(rotatedBitmap.getWidth()*scale), (int)(rotatedBitmap.getHeight()*scale), false);
			} 
			catch (IOException e) 
			{
				Log.e("Lily", Log.getStackTraceString(e));
			}
	        cursor.close();
		    
	        String root = Environment.getExternalStorageDirectory().toString();
			File packageDirectory = new File(root + "/LilyCache");
			File packageDirectory2 = new File(root + "/FileCache");
        	
        	SimpleDateFormat stampFormat = new SimpleDateFormat("ddMMyyHHmmss");
        	String timeStamp = stampFormat.format(new Date());    
        	
        	if (!packageDirectory.exists()) 
        	{
        		packageDirectory.mkdirs();
        	}
        	
        	if (!packageDirectory2.exists()) 
        	{
        		packageDirectory2.mkdirs();
        	}

	        Random random = new SecureRandom();
	        // The name is built straight into the field, because sendGroupPicture reads
	        // pictureName rather than a local.
	        pictureName="";
	        for(int i=0;i<20;i++)
		    {
			    pictureName=pictureName+random.nextInt(9);
		    }
	        pictureName=pictureName+timeStamp;
		    pictureName=pictureName+".JPG";
        	File file = new File(packageDirectory,pictureName);
	        if (file.exists())
            {
               file.delete();
        	}
	        
	        try
	        {
	 	        FileOutputStream out = new FileOutputStream(packageDirectory + File.separator + pictureName);
	            FileOutputStream out2 = new FileOutputStream(packageDirectory2 + File.separator + pictureName);
	 	         
		        int quality = 99;
	 	     
	 	        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
	 	        bm.compress(Bitmap.CompressFormat.JPEG, quality, out2);
		        
	 	        out.flush();
	 	        out2.flush();
	 	        out.close();
	 	        out2.close();
			    System.gc();
	     
	            String pathtopic=Environment.getExternalStorageDirectory().toString() + "/LilyCache/" + pictureName;
	 	        StaticVar.pic = new UploadFile("https://server.chatapp.example/php/uploadfile.php",pathtopic,pictureName,StaticVar.getStr(this, "myphonenumber"),this,"sendpicturetogroup");
	 	       
	 	       // sendGroupPicture is called right after the UploadFile is created, with
	 	       // pictureName already set.
	 	       sendGroupPicture();
	        }
	        catch(Exception e)
	        {
	        	Log.e("Lily", Log.getStackTraceString(e));
	        }
        } 	
    	
    	
	    try 
	    {
			// A file was picked for upload
			if(requestCode == 3) 
			{
				Uri uri = data.getData();
				String srcpath,sdpath,displayName = null;
				
				// For content URIs the provider's display name is used. The cursor is closed in
				// finally even when no row is returned.
				if(uri.getScheme().equals("content")) 
				{
					Cursor cursor = CustomizedListView.this.getContentResolver().query(uri, null, null, null, null);
					try {
						if (cursor != null && cursor.moveToFirst()) 
						{
							int columnIndex2 = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
							displayName = cursor.getString(columnIndex2);
						}
					} 
					finally 
					{
						cursor.close();
					}
				}
				
				// Otherwise the last path segment stands in for the name. For example,
				// "/a/b/report.pdf" gives "report.pdf".
				if (displayName == null) 
				{
				    displayName = uri.getPath();
				    int cut = displayName.lastIndexOf('/');
				    if (cut != -1) 
				    {
				        displayName = displayName.substring(cut + 1);
				    }
				}	
				
				// Opening and closing the stream makes an unreadable URI throw here, before any
				// upload starts.
				InputStream in = getContentResolver().openInputStream(uri);
				in.close();
				
				String[] filePathColumn = { MediaStore.Audio.Media.DATA };
			  	
			  	// loadInBackground is called directly, so the query runs synchronously on the
			  	// current thread.
			  	CursorLoader cursorLoader = new CursorLoader(ctx, uri, filePathColumn, null, null, null);
			  	Cursor cursor =cursorLoader.loadInBackground();
			  	int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		        cursor.moveToFirst();
		        srcpath = cursor.getString(column_index);
		        cursor.close();
				sdpath="";
				// Rewrite the storage path so that it starts at /sdcard after the "0" segment
				boolean foundRoot=false;
	  	   // Path segments are rebuilt from the last "0" segment onward under "/sdcard". For
	  	   // example, "/storage/emulated/0/Download/a.pdf" becomes "/sdcard/Download/a.pdf". A
	  	   // later "0" segment restarts the path, and a path with no "0" segment leaves sdpath
	  	   // empty.
	  	   for(String path : srcpath.split("/")) 
	  	   {
	  		   if(path.equalsIgnoreCase("0")) 
	  		   {
	  			   foundRoot=true;
	  			   sdpath = "/sdcard";
	  		   }
	  		   if(!path.equalsIgnoreCase("0") & foundRoot) 
	  		   {
	  			   sdpath = sdpath + "/" + path;
	  		   }
	  	   }
				  // The upload uses the rewritten path and the display name found above, tagged
				  // "uploadfile".
				  new UploadFileSD("https://server.chatapp.example/php/uploadfilesd.php",sdpath,displayName,StaticVar.getStr(this, "myphonenumber"),this,"uploadfile");
			  }
	    
	    // Request code 0 comes from the upload_file2 menu item's image picker and sets a new
	    // profile photo.
	    if(data!=null & requestCode==0) 
	 	{
		        Uri imageUri = data.getData();
		        String[] filePathColumn = {MediaStore.Images.Media.DATA};
		        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
		        cursor.moveToFirst();
		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        String picturepath = cursor.getString(columnIndex);
		    	
		        cursor.close();
		        // When decoding fails bm is null. Either the rotation step throws and the outer
		        // catch logs it, or, if EXIF reading failed first, the null check below skips
		        // saving and uploading.
		        Bitmap bm = BitmapFactory.decodeFile(picturepath);
		        
	            ExifInterface exif;
				try 
				{
					exif = new ExifInterface(picturepath);
				
	            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	            int rotate = 0;
	            int orientation=0;
	            if(exifOrientation!=null)
	            	orientation=Integer.parseInt(exifOrientation);
	            else
	            	orientation = ExifInterface.ORIENTATION_NORMAL;

	            switch (orientation) 
	            {
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                rotate = 270;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                rotate = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                rotate = 90;
	                break;
	            case ExifInterface.ORIENTATION_NORMAL:
	                rotate = 0;
	                break;
	            }

	            Matrix matrix = new Matrix();
	            matrix.setRotate(rotate, bm.getWidth() / 2.0F, bm.getHeight() / 2.0F);
	            bm = Bitmap.createBitmap(bm, 0, 0,  bm.getWidth(),
	                    bm.getHeight(), matrix, true);
				} 
				catch (IOException e) 
				{
					Log.e("Lily", Log.getStackTraceString(e));
				}
		        
		        Bitmap bmp=null;
					if (bm != null) 
					{
					      // Set the width and height to the lower of the two
						  int smallestDim;
					      // The shorter side sets the square. For example, a 1200x1600 image gives
					      // a centred 1200x1200 crop from extractThumbnail, which recycles its
					      // input, and that crop is then scaled to 500x500.
					      if (bm.getWidth() < bm.getHeight()) 
					      {
					    	  smallestDim = bm.getWidth();
					      }
					    	  else 
					      {
					    	  smallestDim = bm.getHeight();//Use the smallest square that can contain the crop box
					      }
					      //Crop the image
					      Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, smallestDim, smallestDim, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					      bmp = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
					      
					      	String root = Environment.getExternalStorageDirectory().toString();
					        File packageDirectory = new File(root + "/LilyCache");
					    	
					    	if (!packageDirectory.exists()) 
					    	{
					    		packageDirectory.mkdirs();
					    	}
					    	
					        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
				        	String timeStamp = sdf.format(new Date());
					        StringBuilder picNumber = new StringBuilder();
					        picNumber.append(((TelephonyManager) getSystemService(this.TELEPHONY_SERVICE)).getSimSerialNumber());
					        picNumber.append("_");
					        picNumber.append(timeStamp);
					        String fileName = picNumber.toString();
					        	
					        	// Random name as in the send branches: 20 digits, the timestamp
					        	// and ".JPG". Only the first directory gets this file.
					        	Random random = new SecureRandom();
					        	String randomName="";
							    for(int i=0;i<20;i++)
							    {
								randomName=randomName+random.nextInt(9);
							    }
					        	randomName=randomName+timeStamp;
							    randomName=randomName+".JPG";
							    fileName=randomName;
							    File file = new File(packageDirectory,fileName);
						           
						        if (file.exists())
					            {
					            	file.delete();
					        	} 			    
					        	
					        try
					        {
						           FileOutputStream out = new FileOutputStream(file);
						           bmp.compress(Bitmap.CompressFormat.JPEG, 99, out);
						           out.flush();
						           out.close();
						    	   System.gc();
						    }
						    catch(Exception e)
						    {
					    	   Log.e("Lily", Log.getStackTraceString(e));
						    }
					        
					        // The "updateprofilephoto" reply leads processResult to post
					        // SaveProfileRunnable with the server response.
					        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				            nameValuePairs.add(new BasicNameValuePair("filename",fileName));
				            nameValuePairs.add(new BasicNameValuePair("phone",StaticVar.getStr(this, "myphonenumber")));
				            new Async(connectionCallback,nameValuePairs,"updateprofilephoto","https://server.chatapp.example/php/updatephoto.php");
				          
				           nameValuePairs = new ArrayList<NameValuePair>(4);
				           nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
				           SimpleDateFormat dateFormat = new SimpleDateFormat(
				         		"dd/MM/yy");
				           SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				           nameValuePairs.add(new BasicNameValuePair("date",dateFormat.format(new Date())));
				           nameValuePairs.add(new BasicNameValuePair("time",timeFormat.format(new Date())));
				           nameValuePairs.add(new BasicNameValuePair("message",fileName));
				           
				           // A second request records the new photo file name with the current
				           // date and time, tagged "saveprofilephoto".
				           new Async(connectionCallback,nameValuePairs,"saveprofilephoto","https://server.chatapp.example/php/savepropicture.php");
				           String pathtopic=Environment.getExternalStorageDirectory().toString() + "/LilyCache/" + fileName;
				           StaticVar.pic = new UploadFile("https://server.chatapp.example/php/uploadfile.php",pathtopic,fileName,StaticVar.getStr(this, "myphonenumber"),this,"uploadphotoprofile");
						}
			}
			} 
			catch(Exception e) 
			{
				// Any exception from the code 3 or code 0 branches ends up here and is only
				// logged, so the later code 1 branch still runs.
				Log.e("Lily", Log.getStackTraceString(e));
			}
			
			// Request code 1 takes the Bitmap stored in the intent's "data" extra; a missing
			// extras bundle makes getExtras() null and throws.
			if(data!=null & requestCode==1) 
			{
			   Bitmap pict = (Bitmap) data.getExtras().get("data");
			   if(pict != null) 
			   {
				      // Use the shorter side as the thumbnail width
				      int smallestDim;
				      // Only the width is cut to the shorter side, while the height stays full.
				      // For example, a 160x120 image gives a 120x120 centred crop, and a 120x160
				      // image is kept at 120x160.
				      if (pict.getWidth() < pict.getHeight()) {
				    	  smallestDim = pict.getWidth();
				       }
				    	  else {
				    	  smallestDim = pict.getHeight();
				       }

				       //Crop the image
				      Bitmap bitmap = ThumbnailUtils.extractThumbnail(pict, smallestDim, pict.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				      
				      	String root = Environment.getExternalStorageDirectory().toString();
				        File packageDirectory = new File(root + "/LilyCache");
				    	
				    	if (!packageDirectory.exists()) 
				    	{
				    		packageDirectory.mkdirs();
				    	}
				    	
				        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			        	String timeStamp = sdf.format(new Date());
				        StringBuilder picNumber = new StringBuilder();
				        picNumber.append(((TelephonyManager) getSystemService(this.TELEPHONY_SERVICE)).getSimSerialNumber());
				        picNumber.append("_");
				        picNumber.append(timeStamp);
				        pictureName = picNumber.toString();
				        	
				        	Random random = new SecureRandom();
				        	String randomName="";
						    for(int i=0;i<20;i++)
						    {
							randomName=randomName+random.nextInt(9);
						    }
				        	randomName=randomName+timeStamp;
						    randomName=randomName+".PNG";
						    pictureName=randomName;
						    File file = new File(packageDirectory,pictureName);
					           
					        if (file.exists())
				            {
				            	file.delete();
				        	} 			    
				        	
				        try
				        {
					           FileOutputStream out = new FileOutputStream(file);
					           // PNG is lossless, so the quality value 100 has no effect on the
					           // output.
					           bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					           out.flush();
					           out.close();
					    	   System.gc();
					    }
					    catch(Exception e)
					    {
				    	   Log.e("Lily", Log.getStackTraceString(e));
					    }
				        
			           String pathtopic=Environment.getExternalStorageDirectory().toString() + "/LilyCache/" + pictureName;
				       // The "sendphoto" tag makes processResult send a picture message using
				       // pictureName, which therefore must still name this file when the reply
				       // arrives.
				       StaticVar.pic = new UploadFile("https://server.chatapp.example/php/uploadfile.php",pathtopic,pictureName,StaticVar.getStr(this, "myphonenumber"),this,"sendphoto");
					}
			}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // handle item selection
        switch (item.getItemId())
        {
        	case R.id.action_connect_contact2:
       	 	Intent ip = new Intent(getApplicationContext(),InviteToGroup.class);
   	 	    startActivity(ip);
            return true;
            
        case R.id.action_deleteGroup2:
       	 	Intent id = new Intent(getApplicationContext(),DeleteGroup.class);
   	 	    startActivity(id);
            return true;
            
            case R.id.action_leaveGroup2:
       	 	    Intent ig = new Intent(getApplicationContext(),LeaveGroup.class);
       	 	    startActivity(ig);
                return true;
                
            case R.id.action_showProfile2:
       	 	    Intent im = new Intent(getApplicationContext(),ShowProfile.class);
       	 	    startActivity(im);
                return true;
                
            case R.id.action_globelocation2:
            	// The URI carries the literal text "latitude,longitude"; what opens depends on the
            	// installed map handler.
            	String uri = "geo:latitude,longitude";
            	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                return true;
            
            // Rebuilds the list from the device, resyncs groups and profiles, and schedules
            // UpdateListRunnable after 15 s so profile replies that arrive meanwhile can be picked
            // up.
            case R.id.action_reload_contact2:
            	updatelist();
            	syncServerData();
            	Handler h = new Handler();
                h.postDelayed(new UpdateListRunnable(this), 15000);
                return true;
            
            // Both this and the settings item finish this activity after starting the next screen.
            case R.id.action_createGroup2:
       	 	    startActivity(new Intent(getApplicationContext(),CreateGroup.class));
                finish();
                return true;
            
            case R.id.save_settings:
        	    startActivity(new Intent(getApplicationContext(),SaveSettings.class));
        	    finish();
        	    return true;
        	    
            // Uses request code 0, which onActivityResult handles as a profile photo.
            case R.id.action_upload_file2:
        	  	startActivityForResult(new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),0);
        	    return true;
        	    
            case R.id.broadcast:
            	// Broadcast opens only when "broadcast_enabled" is "yes" (case-insensitive);
            	// otherwise a toast asks the user to enable it.
            	if(StaticVar.getStr(ctx, "broadcast_enabled").equalsIgnoreCase("yes"))
            	startActivity(new Intent(getApplicationContext(),Broadcast.class));
            	else
            	Toast.makeText(getApplicationContext(), "Please enable message broadcast", Toast.LENGTH_LONG).show();
            	return true;
            	
            case R.id.broadcastreply:
            	// A stored "JR" string longer than 4 characters is parsed into StaticVar.JR; if
            	// that parse fails, the previous array stays. A shorter value resets it to empty
            	// before ReplyMessages opens.
            	String storedReplies=StaticVar.getStr(this, "JR");
		        if(storedReplies.length()>4)
		        {
		        	try 
		        	{
		        	 StaticVar.JR=new JSONArray(storedReplies);
		        	} 
		        	catch (JSONException e) 
		        	{
		        		e.printStackTrace();
		        	}
		        }
		        else
		        {
		        	StaticVar.JR=new JSONArray();
		        }
		        startActivity(new Intent(getApplicationContext(),ReplyMessages.class));
            	return true;
            	
            case R.id.broadcastDelReply:
            	// The dialog cannot be dismissed by touching outside it, so one of the two button
            	// listeners always handles the choice.
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
     		   	builder.setTitle("Lily");
     		   	builder.setMessage("Delete reply to broadcast message ?")
		   			   .setCancelable(false)
		   			   .setPositiveButton("Yes",new ClearHistoryDialogListener(this))
                       .setNegativeButton("No",new CancelDialogListener(this));
            	AlertDialog alert = builder.create();
            	alert.show();
            	return true;
            	
            case R.id.action_about2:
            	Toast.makeText(getApplicationContext(), "Chatapp \ufffd 2015"+"\n"+"info@chatapp.example", Toast.LENGTH_LONG).show();
            	return true;
            	
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back moves the task to the background instead of finishing, so the activity and its
     * one-second timer keep running.
     */
    @Override
    public void onBackPressed() 
    {
        this.moveTaskToBack(true);
    }

    
	/**
	 * Cancelling timer2 stops PeriodicUiTask; any exception from the cancel is only logged.
	 */
	@Override
	public void onDestroy()
    {
		super.onDestroy();
		try
		{
		timer2.cancel();
		}
		catch(Exception e)
		{
			Log.e("Lily", Log.getStackTraceString(e));
		}
	}

	@Override
	public void onResume()
    {
		super.onResume();
	}

	
	@Override
	public void onPause()
    {
		super.onPause();
	}
	
	/**
	 * Receives each request reply with the tag the request was started with. The tags are tested
	 * one after another, not as exclusive cases, and an empty tag makes the first charAt throw.
	 */
	@Override 

	public void processResult(String serverResponse, String item) 
	{
		// Profile lookups are tagged with the contact's phone number
		if(item.charAt(0)=='+')
		{
		try
		{
			// A reply of "false" is ignored. Any other reply is stored under its own phonenumber
			// field, which updatelist later reads by the cleaned number.
			if(!serverResponse.equalsIgnoreCase("false"))
			{
			StaticVar.saveStr(ctx, StaticVar.getFromJson(serverResponse, "phonenumber"), serverResponse);
			}
		}
		catch(Exception e)
		{
			Log.e("Lily", Log.getStackTraceString(e));
		}
		}
		
		// Runs after the camera-photo upload from request code 1 and sends the picture message,
		// tagged "sendphotomessage".
		if(item.equalsIgnoreCase("sendphoto"))
	    {
		   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		   nameValuePairs.add(new BasicNameValuePair("filename",pictureName));
		   nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
		   nameValuePairs.add(new BasicNameValuePair("receiver",StaticVar.getStr(this, "contactphonenumber")));
		   nameValuePairs.add(new BasicNameValuePair("messagetype","picture"));
		   SimpleDateFormat dateFormat = new SimpleDateFormat(
         		"dd/MM/yy");
           SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		   nameValuePairs.add(new BasicNameValuePair("messagedate",dateFormat.format(new Date())));
		   nameValuePairs.add(new BasicNameValuePair("messagetime",timeFormat.format(new Date())));
		   nameValuePairs.add(new BasicNameValuePair("messagevalue",pictureName));
		   nameValuePairs.add(new BasicNameValuePair("messagestatus","unread"));
		   new Async(connectionCallback,nameValuePairs,"sendphotomessage","https://server.chatapp.example/php/sendphoto.php");
	    }
		
		// The send reply only posts LaunchEmoticonRunnable to the UI thread.
		if(item.equalsIgnoreCase("sendphotomessage"))
		{
			runOnUiThread(new LaunchEmoticonRunnable(this));
		}
		
		if(item.equalsIgnoreCase("sendpicturetocontactXXX"))
	    {
		   try
		   {
		   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		   nameValuePairs.add(new BasicNameValuePair("filename",pictureName));
		   nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
		   nameValuePairs.add(new BasicNameValuePair("receiver",StaticVar.getStr(this, "contactphonenumber")));
		   nameValuePairs.add(new BasicNameValuePair("messagetype","picture"));
		   SimpleDateFormat dateFormat = new SimpleDateFormat(
         		"dd/MM/yy");
           SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		   nameValuePairs.add(new BasicNameValuePair("messagedate",dateFormat.format(new Date())));
		   nameValuePairs.add(new BasicNameValuePair("messagetime",timeFormat.format(new Date())));
		   nameValuePairs.add(new BasicNameValuePair("messagevalue",pictureName));
		   nameValuePairs.add(new BasicNameValuePair("messagestatus","unread"));
		   }
	       catch(Exception e)
	       {
	    	   Log.e("Lily", Log.getStackTraceString(e));
	       }
	    }
	    
		
		if(item.equalsIgnoreCase("sendpicturetogroup_notrun"))
	    {
    	   try
		   {
    	   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
	       
	       nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
	       
	       String listofgroups=StaticVar.getStr(this, "groups");
		    try
		    {
				JSONArray groupnames = new JSONArray(listofgroups);
				for(int i=0;i<groupnames.length();i++)
				{
					JSONObject group = groupnames.getJSONObject(i);
					if(group.getString("groupname").equalsIgnoreCase(StaticVar.getStr(ctx, "contactname")))
					{
						StaticVar.saveStr(ctx, "groupid", group.getString("groupid"));
					}
				}
		    }
		    catch(JSONException e)
		    {
				Log.e("Lily", Log.getStackTraceString(e));
		    }
	       
		   nameValuePairs.add(new BasicNameValuePair("receiver",StaticVar.getStr(ctx, "groupid")));
		   nameValuePairs.add(new BasicNameValuePair("messagetype","group_picture"));
		   
		   SimpleDateFormat dateFormat = new SimpleDateFormat(
         		"dd/MM/yy");
           SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
           
           String dateString=dateFormat.format(new Date());
           String timeString=timeFormat.format(new Date());
           
		   nameValuePairs.add(new BasicNameValuePair("messagedate",dateString));
		   nameValuePairs.add(new BasicNameValuePair("messagetime",timeString));
		   nameValuePairs.add(new BasicNameValuePair("messagevalue",pictureName));
		   nameValuePairs.add(new BasicNameValuePair("messagestatus","unread"));
		   nameValuePairs.add(new BasicNameValuePair("groupname",StaticVar.getStr(ctx, "contactname")));
		   
		   String sendername; 
		   
		   if(!StaticVar.getFromJson(StaticVar.getStr(ctx, "profile"), "contactname").equalsIgnoreCase("null"))
			   sendername=StaticVar.getFromJson(StaticVar.getStr(ctx, "profile"), "contactname");
		   else
			   sendername="";
		   
		   nameValuePairs.add(new BasicNameValuePair("sendername",sendername));
	       StaticVar.async = new Async(connectionCallback,nameValuePairs,"sendgcm","https://server.chatapp.example/php/GCM.php");
	       
		   Intent okintent = new Intent(ctx,ShowGroupMessagesEmot.class);  
	       okintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	       startActivity(okintent);
		   }
	       catch(Exception e)
	       {
	    	   Log.e("Lily", Log.getStackTraceString(e));
	       }
	    }
	
		// The profile photo reply is handed to SaveProfileRunnable on the UI thread together with
		// the raw response.
		if(item.equalsIgnoreCase("updateprofilephoto"))
		{
			runOnUiThread(new SaveProfileRunnable(this,serverResponse));
		}
		
		// The raw reply is stored as "groups" without checking it; updatelist parses it later and
		// logs if it is not a JSON array.
		if(item.equalsIgnoreCase("getgroups"))
		{
			try
			{
				StaticVar.saveStr(this, "groups", serverResponse);
				runOnUiThread(new RetryRefreshRunnable(this));
		    }
			catch(Exception e)
			{
				Log.e("Lily", Log.getStackTraceString(e));
			}	
		}
		
		if(item.equalsIgnoreCase("sendpicturetocontact2XXX"))
		{
			try
			   {
				  Thread t = new Thread(new ContactMessageRunnable(this));
			      t.start();
			   }
		       catch(Exception e)
	           {
				   Log.e("Lily", Log.getStackTraceString(e));
			   }
			
			Gson gson = new Gson();
	    	String messageJson = gson.toJson(
	     	new messagepojo(StaticVar.getStr(this, "myphonenumber"),
	     			StaticVar.getStr(this, "contactphonenumber"),
	     			"picture",
	     			new SimpleDateFormat(
	     	         		"dd/MM/yy").format(new Date()),
	     	         	new SimpleDateFormat("HH:mm:ss")
	     	         		.format(new Date()),
	     			pictureName,
	     			"unread","0"));

      	JSONObject obj;
			try 
			{
				obj = new JSONObject(messageJson);
				StaticVar.JA.put(obj);
				StaticVar.saveStr(ctx, "messages",StaticVar.JA.toString());
				
				Intent m = new Intent(getApplicationContext(), ShowMessagesEmoticon.class);
	  	 	    startActivity(m);

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
		if(item.equalsIgnoreCase("messages"))
		{
	    	try
			{
	    		// Replies of 4 characters or fewer count as empty, and anything longer must parse
	    		// as a JSON array or the catch keeps the previous array.
	    		if(serverResponse.length()>4)
	    			StaticVar.JA=new JSONArray(serverResponse);
	    		else
	    			StaticVar.JA=new JSONArray("[]");
				
				// The raw reply is saved even when parsing failed, and NoOpRunnable is posted
				// after either outcome.
				StaticVar.saveStr(ctx, "messages",serverResponse);
			}
			catch(Exception e)
			{
				Log.e("Lily", Log.getStackTraceString(e));
			}	
	    	
	    	runOnUiThread(new NoOpRunnable(this));
		}
		
		if(item.equalsIgnoreCase("messagenext_notrun"))
		{	
			pageIndex=1;
	    	try
			{
				JSONArray messages=new JSONArray(serverResponse);
				
				for(int i=0;i<messages.length();i++)
				{
					if(serverResponse.length()>10)
					{
					StaticVar.JA.put(messages.getJSONObject(i));
					StaticVar.saveStr(ctx, "messages", StaticVar.JA.toString());	
					}
				}
				
				// Count unread incoming messages per contact
				total=0; int count=0;
				for (int contactIndex = 0; contactIndex < StaticVar.ListSorted.size(); contactIndex++) 
				{
					count=0;
					for (int messageIndex = 0; messageIndex < StaticVar.JA.length(); messageIndex++) 
					{
						String status=StaticVar.JA.getJSONObject(messageIndex).getString("messagestatus");
						String sender=StaticVar.JA.getJSONObject(messageIndex).getString("sender");
						if(status.equalsIgnoreCase("unread") & !sender.equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber")))
						{
							if(StaticVar.JA.getJSONObject(messageIndex).getString("sender").equalsIgnoreCase(StaticVar.ListSorted.get(contactIndex).get("artist")))
							{
								count++;
							}
						}
					}
					if(count>0)
					{
						StaticVar.ListSorted.get(contactIndex).put("duration","+"+count); 
						total=total+count; 
					}
				}
				if(total>0 & unreadFilter==1) runOnUiThread(new AdapterSetupRunnable(this));
			}
			catch(Exception e)
			{
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Required by the overridden interface; the body is empty, so calls have no effect.
	 */
	@Override
	public void setImage(ImageView view, String s)
	{
	}

    /**
     * Sends the picture named by pictureName to the group whose name is stored as "contactname",
     * records it in the stored group array and opens the group messages screen. It relies on
     * pictureName having been set by request code 10.
     */
    void sendGroupPicture()
    {
 	   try
	   {
 	   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
       
       nameValuePairs.add(new BasicNameValuePair("sender",StaticVar.getStr(this, "myphonenumber")));
       
       String listofgroups=StaticVar.getStr(this, "groups");
	    try
	    {
			// Every group whose name matches case-insensitively writes its id to "groupid", so the
			// last match wins. With no match, or a parse failure, the id saved by an earlier call
			// is sent.
			JSONArray groupnames = new JSONArray(listofgroups);
			for(int i=0;i<groupnames.length();i++)
			{
				JSONObject group = groupnames.getJSONObject(i);
				if(group.getString("groupname").equalsIgnoreCase(StaticVar.getStr(ctx, "contactname")))
				{
					StaticVar.saveStr(ctx, "groupid", group.getString("groupid"));
				}
			}
	    }
	    catch(JSONException e)
	    {
			Log.e("Lily", Log.getStackTraceString(e));
	    }
       
	   nameValuePairs.add(new BasicNameValuePair("receiver",StaticVar.getStr(ctx, "groupid")));
	   nameValuePairs.add(new BasicNameValuePair("messagetype","group_picture"));
	   
	   SimpleDateFormat dateFormat = new SimpleDateFormat(
     		"dd/MM/yy");
       SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
       
       String dateString=dateFormat.format(new Date());
       String timeString=timeFormat.format(new Date());
       
	   nameValuePairs.add(new BasicNameValuePair("messagedate",dateString));
	   nameValuePairs.add(new BasicNameValuePair("messagetime",timeString));
	   nameValuePairs.add(new BasicNameValuePair("messagevalue",pictureName));
	   nameValuePairs.add(new BasicNameValuePair("messagestatus","unread"));
	   nameValuePairs.add(new BasicNameValuePair("groupname",StaticVar.getStr(ctx, "contactname")));
	   
	   String sendername; 
	   
	   // The profile's contactname is preferred, and its phonenumber is used when that field reads
	   // as the text "null".
	   if(!StaticVar.getFromJson(StaticVar.getStr(ctx, "profile"), "contactname").equalsIgnoreCase("null"))
		   sendername=StaticVar.getFromJson(StaticVar.getStr(ctx, "profile"), "contactname");
	   else
		   sendername=StaticVar.getFromJson(StaticVar.getStr(ctx, "profile"), "phonenumber");
	   
	   nameValuePairs.add(new BasicNameValuePair("sendername",sendername));
       // The Async is kept in the shared async field, tagged "sendgcm".
       StaticVar.async = new Async(connectionCallback,nameValuePairs,"sendgcm","https://server.chatapp.example/php/GCM.php");
       
       Gson gson = new Gson();
		// Unlike the contact records in onActivityResult, the first field of this local record is
		// the sender name chosen above rather than the own phone number.
		String messageJson = gson.toJson(
		new messagepojo(sendername,
				StaticVar.getStr(ctx, "groupid"),
				"group_picture",
				dateString,
				timeString,
				pictureName,
				"unread","0"));

		try
		{
		// The array is reloaded from storage before appending, so the saved "JG" string decides
		// what is kept. A stored value of 4 characters or fewer starts a new array.
		String storedGroupMessages=StaticVar.getStr(this, "JG");
        if(storedGroupMessages.length()>4)
        	StaticVar.JG=new JSONArray(storedGroupMessages);
        else
        	StaticVar.JG=new JSONArray();
      	JSONObject obj = new JSONObject(messageJson);
        StaticVar.JG.put(obj);
      	StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
		}
		catch(JSONException e)
		{
			Log.e("Lily", Log.getStackTraceString(e));
		}
		
	   // FLAG_ACTIVITY_NEW_TASK is set on this intent, which also lets it start from contexts
	   // other than an activity.
	   Intent okintent = new Intent(ctx,ShowGroupMessagesEmot.class);  
       okintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
       startActivity(okintent);
	   }
       catch(Exception e)
       {
    	   Log.e("Lily", Log.getStackTraceString(e));
       }
    }
}
