/*
 * Shows one conversation between the user and a contact, read from the shared JSON array
 * StaticVar.JA. It stacks a header and a body for each entry in a RelativeLayout by chaining view
 * ids, so that each view sits below the last. onCreate loads JA from storage, starts a
 * MessageReadThread and calls setLayout2, which lays out only entries not yet shown and then adds
 * the input row and the attach button. Server replies come back through processResult, picked by a
 * key string. onActivityResult turns a picked gallery image into a scaled JPEG, uploads it and
 * appends a local picture record to JA.
 */
package net.weldabex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SendMessageListener;
import unnamed.TextSetter;
import unnamed.AddTextViewTask;
import unnamed.AddImageViewTask2;
import unnamed.AddLayoutTask;
import unnamed.AddImageToLayoutTask;
import unnamed.ScrollToBottomTask2;
import unnamed.UpdateStatusTask;
import unnamed.ClickListenerBinder;
import unnamed.PictureSender;
import unnamed.LayoutReloadTask;
import unnamed.ContactMenuLongClickListener;
import unnamed.LayoutRedrawTask;
import unnamed.ConditionalLayoutTask2;
import unnamed.ImageLoadTask2;
import unnamed.OpenPictureViewerClickListener;
import unnamed.MessageReadThread;
import unnamed.LayoutRebuildTask;
import unnamed.ViewCleanupTask;
import unnamed.AddEditTextTask;
import unnamed.AppendEditTextTask;
import unnamed.AddPictureViewTask;

/**
 * The activity is its own ConnectionResult (resultListener is set to this in onCreate), so the
 * Async and UploadFile objects it creates with this report back through processResult and
 * setImage.
 */
public class ShowMessages extends Activity implements ConnectionResult
{
	/**
	 * Counts the JA entries already taken into account. onCreate and the end of setLayout2 set it
	 * to JA.length(), and the "retxxx" branch of processResult raises it when the contact's latest
	 * entry lies past it.
	 */
	private long lastMessageIndex;
	/**
	 * First JA index that setLayout2 has not yet turned into views. setLayout2 resumes from it, so
	 * a repeat call only appends newer entries.
	 */
	private int nextMessageIndex;
	/**
	 * Highest "messagenumber" known to be read. findLastReadNumber sets it, and a "retm" reply
	 * only ever raises it.
	 */
	private long maxMessageNumber;
	Intent intent;
	/**
	 * RelativeLayout that holds every message view. setLayout2 looks it up again each time it
	 * runs.
	 */
	public RelativeLayout messageLayout;
	public EditText noticeText;
	private ImageView contactImage;
	private ImageView placeholderImage;
	private EditText messageInput;
	private ScrollView scrollView;
	Activity activity;
	private ConnectionResult resultListener;
	private String lastText;
	/**
	 * Id of the last view stacked in messageLayout. Each new view is placed BELOW this id and then
	 * given this id plus one, which keeps the chain unbroken.
	 */
	private int lastViewId;
	/**
	 * Set to 1 while the screen is shown and to 0 in onBackPressed and onDestroy.
	 */
	public int activityState=1;
	private Conn sendConn=null;
	private Conn receiveConn=null;
	ShowMessages self;
	private Conn updateConn=null;
	private Conn pollConn=null;
	/**
	 * Context used for StaticVar storage reads and writes; it is this activity.
	 */
	private Context hostContext=this;
	/**
	 * Status of the contact's latest entry, as seen by the first pass of setLayout2.
	 */
	private String messageStatus="unread";
	public int counter = 0;
	/**
	 * Set to false when leaving the screen. Being volatile, the write is visible to other threads
	 * without locking.
	 */
	private volatile boolean active=true;
	/**
	 * These lists are static, so every instance shares them. onCreate replaces them with new empty
	 * lists.
	 */
	public static ArrayList<String> pictureViewIds = new ArrayList<String>();
	public static ArrayList<String> pictureNames = new ArrayList<String>();
	public static ArrayList<String> statuspic = new ArrayList<String>();
	public PendingIntent pendIntent;
	public static ArrayList<ImageView> pictureViews=new ArrayList<ImageView>();
	private ImageView attachButton;
	public  LinearLayout inputLayout;
	public static String selectedpicture="";
	public static String selectedpicturestatus="";
/**
 * The MessageReadThread started in onCreate; it is not joined here.
 */
Thread loadThread;
/**
 * Generated file name of the last picked picture. processResult reuses it as both "filename" and
 * "messagevalue" when it sends the picture record.
 */
public String pictureName;



	/**
	 * These static accessors expose a given instance's private fields to other classes.
	 */
	public static int getLastViewId(ShowMessages showMessages) {
		return showMessages.lastViewId;
	}

	public static int getNextMessageIndex(ShowMessages showMessages) {
		return showMessages.nextMessageIndex;
	}

	public static EditText getMessageInput(ShowMessages showMessages) {
		return showMessages.messageInput;
	}

	public static ScrollView getScrollView(ShowMessages showMessages) {
		return showMessages.scrollView;
	}

	public static ConnectionResult getResultListener(ShowMessages showMessages) {
		return showMessages.resultListener;
	}

	public static Context getHostContext(ShowMessages showMessages) {
		return showMessages.hostContext;
	}

	public static void setLastMessageIndex(ShowMessages showMessages,
			long lastMessageIndex) {
		showMessages.lastMessageIndex = lastMessageIndex;
	}

	public static long getLastMessageIndex(ShowMessages showMessages) {
		return showMessages.lastMessageIndex;
	}

	/**
	 * Resolves name inside base and returns its absolute path only if the canonical form stays
	 * under base. For example "../x.jpg" resolves outside FileCache and yields null. Adding
	 * File.separator to the base path stops a sibling such as "FileCache2" from passing the prefix
	 * check. An IOException while resolving also yields null.
	 */
	private static String pathInside(File base, String name) {
		File file = new File(base, name);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Field initialisers run at construction, so both listeners are bound to this instance before
	 * onCreate. Clicking the attach button runs SendMessageListener, and a long click on the input
	 * runs ContactMenuLongClickListener.
	 */
	View.OnClickListener attachClickListener=new SendMessageListener(this);
	View.OnLongClickListener inputLongClickListener=new ContactMenuLongClickListener(this);

	/**
	 * Scans the whole of JA for the user's own entries marked "read" and keeps the messagenumber
	 * of the last such entry in array order, not the largest. For numbers 3, 7, 5 in that order it
	 * returns 5. With no match it returns 0 and leaves maxMessageNumber unchanged. The
	 * non-short-circuit & evaluates both lookups, and an entry missing either key is logged and
	 * skipped.
	 */
	public int findLastReadNumber()
	{
		int returnInt=0;
		for(int rindex=0;rindex<StaticVar.JA.length();rindex++)
		{
			try {
				if(StaticVar.JA.getJSONObject(rindex).getString("sender").equalsIgnoreCase(StaticVar.getStr(this,"myphonenumber")) & StaticVar.JA.getJSONObject(rindex).getString("messagestatus").equalsIgnoreCase("read"))
				{
					returnInt=StaticVar.JA.getJSONObject(rindex).getInt("messagenumber");
					maxMessageNumber=returnInt;
				}
			} catch (JSONException e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}
		}
		
		return returnInt;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Binds the picture viewer to the first view in pictureViews, when it holds one.
		if(pictureViews.isEmpty())
		{
			return true;
		}
		pictureViews.get(0).setClickable(true);
		pictureViews.get(0).setOnClickListener(new OpenPictureViewerClickListener(this));
		return true;



	}

	public void onCreate(Bundle savedInstanceState)
	{
		// Android requires window features to be requested before any content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		String contactPhoneNumber= StaticVar.getStr(this, "contactphonenumber");
		String contactProfile=StaticVar.getStr(this.hostContext, contactPhoneNumber);
		contactProfile.length();
		this.lastMessageIndex=0;
		this.maxMessageNumber=0;
		this.messageStatus="unread";
		self=this;
		activity=this;
		pictureName="";
		messageInput=new EditText(getBaseContext());
		noticeText=new EditText(getBaseContext());
		// Fresh lists so that picture bookkeeping from an earlier instance does not carry over
		// into this one.
		pictureViewIds = new ArrayList<String>();
		pictureNames = new ArrayList<String>();
		pictureViews=new ArrayList<ImageView>();
		  
		  
		 setContentView(R.layout.main);
		 contactImage=(ImageView) findViewById(R.id.imagecontact);
		 placeholderImage=(ImageView) findViewById(R.id.bot1);
		 // Seeding the chain with the contact image's id puts the first message header directly
		 // below that image.
		 lastViewId=contactImage.getId();
		 nextMessageIndex=0;
		 placeholderImage.setVisibility(View.GONE);
		 scrollView=(ScrollView) findViewById(R.id.scrollView1);
		 resultListener=this;
		 // setLayout2 reads JA before the read thread can load it: the stored messages, or none yet
		 if(StaticVar.JA==null)
		 {
			 try {
				 // Stored "messages" text that fails to parse leaves an empty array, so setLayout2
				 // shows no messages instead of failing.
				 StaticVar.JA=new JSONArray(StaticVar.getStr(this, "messages"));
			 } catch (JSONException e) {
				 StaticVar.JA=new JSONArray();
			 }
		 }
		 if(StaticVar.JA!=null)
		 {
			 // Treats every stored entry as already counted before the first layout.
			 lastMessageIndex=StaticVar.JA.length();
		 }
		 this.activityState=1;
        // The read thread starts before the first layout, and both work on the same StaticVar.JA.
        loadThread=new MessageReadThread(this);
        loadThread.start();
		 this.setLayout2();
	}

	
	/**
	 * Runs LayoutRebuildTask on a new thread and returns at once without waiting for it.
	 */
	private void startRefreshThread()
	{
		  
		final Thread t1=new Thread(new LayoutRebuildTask(this));
		t1.start();
		

	}
	/**
	 * Works in two passes over JA. The first finds the contact's latest entry and its status. The
	 * second adds views for entries from nextMessageIndex onward. It then rebuilds the input row,
	 * the notice and the attach button, scrolls to the bottom, and starts an UpdateStatusTask
	 * thread. It always returns 1.
	 */
	public int setLayout2()
	{
		
		// This local counter shadows the public field of the same name.
		long counter=0;
		String messagestatus="";
		for(int index=0;index<StaticVar.JA.length();index++)
		{
			try {
				if(StaticVar.JA.getJSONObject(index).getString("sender").equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber")))
				{
					// Keeps the index of the contact's latest entry, not a count; if that entry is
					// at index 4, counter ends as 4.
					counter=index;
					messagestatus=StaticVar.JA.getJSONObject(index).getString("messagestatus");
				}
			} catch (JSONException e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}
		}
		// Only ever raises lastMessageIndex; a smaller index leaves it as it was.
		if(counter>lastMessageIndex)
		{
			lastMessageIndex=counter;
		}
		if(!messagestatus.equalsIgnoreCase(this.messageStatus))
		{
			this.messageStatus=messagestatus;
		}


		messageLayout=(RelativeLayout) findViewById(R.id.messageLayout);
		// runOnUiThread runs the task at once when the caller is already on the UI thread, as in
		// onCreate; from any other thread it is queued for later.
		runOnUiThread(new ViewCleanupTask(this));


		// add textviews for messages in the message array
		for(int index=this.nextMessageIndex;index<StaticVar.JA.length();index++)
		{

			// Advanced before the fields are read, so an entry that throws is never retried on a
			// later call.
			this.nextMessageIndex=index+1;
			// Both default to empty strings when the entry lacks them.
			String sender="";
			String receiver="";
			try {
				sender=StaticVar.JA.getJSONObject(index).getString("sender");
				receiver=StaticVar.JA.getJSONObject(index).getString("receiver");
			} catch (JSONException e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}
			// & binds tighter than |, so this reads as (to me from contact) or (from me to
			// contact). Entries with any other pair of numbers get no views.
			if(receiver.equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber"))& sender.equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber"))|sender.equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber"))&receiver.equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber")))
			{

								


				// Header params: full width, 30 pixels of top margin, and placed below the current
				// end of the chain.
				RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

		        EditText messview = new EditText(getBaseContext());
		        params.addRule(RelativeLayout.BELOW, this.lastViewId);
		        params.setMargins(0, 30, 0, 0);
		       

		        messview.setSingleLine(false);
		        messview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		        messview.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		        // A disabled, non-focusable EditText serves here as a read-only label.
		        messview.setEnabled(false);
		        messview.setFocusable(false);
		        messview.setTextColor(Color.BLACK);
		        messview.setBackgroundColor(Color.parseColor("#00FF00"));
		        // previousViewId is the id from before this entry and headerViewId the one after it.
		        // If lastViewId is 5, the header gets 6 and the text body gets headerViewId+1 = 7,
		        // which matches lastViewId after both increments.
		        int previousViewId=lastViewId;
		        int headerViewId=lastViewId+1;

				try {
					// Branch for entries sent by the user to the contact.
					if(StaticVar.JA.getJSONObject(index).getString("sender").equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber"))&StaticVar.JA.getJSONObject(index).getString("receiver").equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber")))
					{
						String profile=StaticVar.getStr(this, "profile");
						String contactName=StaticVar.getFromJson(profile, "contactname");
						



						String firstline="Message sent by me\n";
						// A stored name equal to the text "null", in any case, falls back to
						// "Message sent by me".
						if(!contactName.equalsIgnoreCase("null"))
						{
							firstline=contactName+"\n";
						}
						// The header is three lines: the name, then date and time separated by
						// three spaces, then the entry's status.
						String headerText=firstline+StaticVar.JA.getJSONObject(index).getString("messagedate")+"   "+StaticVar.JA.getJSONObject(index).getString("messagetime")+"\n";
						headerText=headerText+StaticVar.JA.getJSONObject(index).getString("messagestatus"+"");
						runOnUiThread(new AddEditTextTask(this,messview, headerText, params));
						
						// The id is set on the same view object the task holds, so the next view's
						// BELOW rule can refer to it even if the task has not yet run.
						messview.setId(previousViewId+1);
						this.lastViewId=this.lastViewId+1;
						
						
						// add view for each message next line

						if(StaticVar.JA.getJSONObject(index).getString("messagetype").equalsIgnoreCase("text"))
						{
							// The body reuses the header's chain position: BELOW the header's id,
							// with no top margin, so the two read as one block.
							params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
							messview = new EditText(getBaseContext());
							params.addRule(RelativeLayout.BELOW, this.lastViewId);
							params.setMargins(0, 0, 0, 0);
							messview.setSingleLine(false);
							messview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							messview.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
							messview.setEnabled(false);
							messview.setFocusable(false);
							messview.setTextColor(Color.BLACK);
							messview.setBackgroundColor(Color.WHITE);
							String bodyText=StaticVar.JA.getJSONObject(index).getString("messagevalue");
							runOnUiThread(new AppendEditTextTask(this,messview, bodyText, params ));
							
							// With lastViewId 5, headerViewId is 6 and this body gets 7, which
							// matches lastViewId after the increment below.
							messview.setId(headerViewId+1);
							this.lastViewId=this.lastViewId+1;
						}

						// Picture entries load the file named by "messagevalue" from FileCache,
						// aligned to the right edge of the view above.
						if(StaticVar.JA.getJSONObject(index).getString("messagetype").equalsIgnoreCase("picture"))
						{
							params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

							ImageView pictureView=new ImageView(getBaseContext());
							pictureView.setScaleType(ScaleType.FIT_CENTER);
							pictureView.setAdjustViewBounds(true);
							
							
							// add view for each message next line
							params.addRule(RelativeLayout.BELOW, this.lastViewId);
							params.addRule(RelativeLayout.ALIGN_RIGHT,this.lastViewId);
							params.setMargins(0, 0, 0, 0);
							

							// FileCache is the same folder onActivityResult writes its second copy
							// into.
							File path = new File(Environment.getExternalStorageDirectory() + "/FileCache");
							Drawable d = Drawable.createFromPath(pathInside(path,StaticVar.JA.getJSONObject(index).getString("messagevalue")));
							
							
							// pictureNames receives picture names in the order they are rendered.
							pictureNames.add(StaticVar.JA.getJSONObject(index).getString("messagevalue"));
							runOnUiThread(new AddPictureViewTask(this,pictureView, d, params));
							this.lastViewId=this.lastViewId+1;
						}
					}

					// Branch for entries the contact sent to the user. It reuses the header view
					// and params made before the branches.
					if(
							StaticVar.JA.getJSONObject(index).getString("sender").equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber"))& StaticVar.JA.getJSONObject(index).getString("receiver").equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber")))
					{
						// The name comes from the stored "contactname" key, and the header always
						// ends in the fixed word "read".
						String firstline=StaticVar.getStr(this.hostContext, "contactname")+"\n";
						String headerText=firstline+StaticVar.JA.getJSONObject(index).getString("messagedate")+"  "+StaticVar.JA.getJSONObject(index).getString("messagetime")+"\n";
						headerText=headerText+"read";

						messview.setBackgroundColor(Color.parseColor("#00FFFF"));
						
						
						runOnUiThread(new TextSetter(this,messview, headerText));
						// This header is added to the layout directly, while its text is set by a
						// task passed to runOnUiThread.
						messageLayout.addView(messview,params);
						messview.setId(this.lastViewId+1);
					
						this.lastViewId=this.lastViewId+1;


						// add view for each message next line


						if(StaticVar.JA.getJSONObject(index).getString("messagetype").equalsIgnoreCase("text"))
						{
							params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
							messview = new EditText(getBaseContext());
							params.addRule(RelativeLayout.BELOW, this.lastViewId);
							params.setMargins(0, 0, 0, 0);

							
							
							messview.setSingleLine(false);
							messview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							messview.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
							messview.setEnabled(false);
							messview.setFocusable(false);
							messview.setTextColor(Color.BLACK);
							messview.setBackgroundColor(Color.WHITE);
							String bodyText=StaticVar.JA.getJSONObject(index).getString("messagevalue");
							// Text body of a received entry, stacked the same way as a sent one
							// but added through AddTextViewTask.
							runOnUiThread(new AddTextViewTask(this,messview, bodyText, params ));
							
							messview.setId(this.lastViewId+1);
							this.lastViewId=this.lastViewId+1;
						}

						if(StaticVar.JA.getJSONObject(index).getString("messagetype").equalsIgnoreCase("picture"))
						{
							params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

							ImageView pictureView=new ImageView(getBaseContext());
							pictureView.setScaleType(ScaleType.FIT_CENTER);
							pictureView.setAdjustViewBounds(true);
							
							
							// add view for each message next line
							params.addRule(RelativeLayout.BELOW, this.lastViewId);
							params.setMargins(0, 0, 0, 0);
							

							File path = new File(Environment.getExternalStorageDirectory() + "/FileCache");
							Drawable d = Drawable.createFromPath(pathInside(path,StaticVar.JA.getJSONObject(index).getString("messagevalue")));
							
							
							pictureNames.add(StaticVar.JA.getJSONObject(index).getString("messagevalue"));
							runOnUiThread(new AddImageViewTask2(this,pictureView, d, params));
							
							
							this.lastViewId=this.lastViewId+1;

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}
		
		// Input row params: below the last message, with 30 pixels of top margin.
		RelativeLayout.LayoutParams inputRowParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputRowParams.addRule(RelativeLayout.BELOW, this.lastViewId);
		inputRowParams.setMargins(0, 30, 0, 0);
		
		inputLayout=new LinearLayout(this);
		LinearLayout.LayoutParams bodyContentParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		inputLayout.setLayoutParams(bodyContentParams);
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// Weight 1.0 lets the input take whatever width the WRAP_CONTENT attach button leaves in
		// the horizontal row.
		android.widget.LinearLayout.LayoutParams inputParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		
		
		
		// A new input is built on every call, and nothing here copies text across from the
		// previous one.
		messageInput = new EditText(getBaseContext());
		messageInput.setSingleLine(false);
		messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		messageInput.setEnabled(true);
		messageInput.setFocusable(true);
		messageInput.setTextColor(Color.BLACK);
		messageInput.setBackgroundColor(Color.WHITE);
		messageInput.setFocusableInTouchMode(true);
		messageInput.requestFocus();
		messageInput.setOnLongClickListener(this.inputLongClickListener);
		// AddLayoutTask receives the input with its weight params and the row's RelativeLayout
		// params.
		runOnUiThread(new AddLayoutTask(this, messageInput, inputParams, inputRowParams));
		// The row takes the id after lastViewId without advancing lastViewId; the notice below
		// refers to it through getId().
		this.inputLayout.setId(this.lastViewId + 1);
		

		String contactProfile=StaticVar.getStr(this.hostContext, StaticVar.getStr(this, "contactphonenumber"));
		// This is the value stored under the contact's number, the same lookup onCreate uses for
		// contactProfile. A value shorter than 5 characters, including empty, shows the SMS notice.
		if(contactProfile.length()<5)
		{
			// The notice is added directly below the input row, with 30 pixels of top margin.
			noticeText=new EditText(getBaseContext());
			RelativeLayout.LayoutParams noticeParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			noticeParams.addRule(RelativeLayout.BELOW, this.inputLayout.getId());
			noticeParams.setMargins(0, 30, 0, 0);
			messageLayout.addView(noticeText,noticeParams);
			noticeText.setSingleLine(false);
			noticeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			noticeText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			noticeText.setEnabled(false);
			noticeText.setFocusable(false);
			noticeText.setTextColor(Color.WHITE);
			noticeText.setText("This contact has not activated this number, message will be sent by using sms.");
			noticeText.setBackgroundColor(Color.BLUE);
		}
		
		
		// Attach button showing the picture2 drawable; a click runs SendMessageListener.
		attachButton=new ImageView(this);
		attachButton.setOnClickListener(this.attachClickListener);
		attachButton.setImageResource(R.drawable.picture2);
		attachButton.setScaleType(ScaleType.FIT_CENTER);
		attachButton.setAdjustViewBounds(true);
		
		messageLayout=(RelativeLayout) findViewById(R.id.messageLayout);
		LinearLayout.LayoutParams attachParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity keeps the button level with the bottom of a multi-line input that has
		// grown taller.
		attachParams.gravity=Gravity.BOTTOM;
		attachParams.setMargins(1, 0, 0, 0);
		

		runOnUiThread(new AddImageToLayoutTask(this,attachButton, attachParams));
		// make the last messages view visible dynamically
		ScrollToBottomTask2 scrollToBottomTask2=new ScrollToBottomTask2(this);
		// Posting queues the scroll behind the UI tasks posted above, so it runs once the new
		// views are in place.
		scrollView.post(scrollToBottomTask2);     


		//make the soft keyboard not to appear when landing on this class
		messageLayout.clearFocus();
		scrollView.setVerticalScrollBarEnabled(false);
		// ALWAYS_HIDDEN keeps the soft keyboard closed when this screen gains focus.
		this.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		

		// Overrides the value set in the first pass, so after a layout the field equals the full
		// number of entries.
		lastMessageIndex=StaticVar.JA.length();
		UpdateStatusTask updateStatusTask=new UpdateStatusTask(this);
		final Thread t4=new Thread(updateStatusTask);
		// A new UpdateStatusTask thread starts on every call and is not joined.
		t4.start();
		return 1;
	}


	/**
	 * Android calls this only for changes the activity declares it handles itself; otherwise the
	 * activity is recreated. The attach button is hidden while a hardware keyboard is hidden.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
	    // hide hard keyboard interface
		  this.attachButton.setVisibility(View.GONE);
	  } else {
	    // show hard keyboard interface
		  this.attachButton.setVisibility(View.VISIBLE);
	  }
	}

	/**
	 * Clears the flags first, then opens CustomizedListView. SINGLE_TOP reuses that activity if it
	 * is already at the top of the stack instead of stacking a second copy.
	 */
	public void onBackPressed( ){
		super.onBackPressed();
		active=false;
		this.activityState=0;
		  Intent intent = new Intent(this,CustomizedListView.class);
		  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  startActivity(intent);
		this.finish();


	}
	public void onDestroy()
	{
		super.onDestroy();
		// Marks the screen as inactive for any code that checks these flags.
		this.activityState=0;
		active=false;
		this.finish();
	}
	public void onPause()
	{
		super.onPause();
		
	}
	@Override
	public void processResult(String result, String key) {
		this.runOnUiThread(new ClickListenerBinder(this));
		// First step of sending a picture: "sendpicturetocontact" is the key onActivityResult
		// hands to UploadFile. It sends the picture's message record with the key
		// "sendpicturetocontact2", which the next branch handles.
		if(key.equalsIgnoreCase("sendpicturetocontact"))
		{
			try
			{
				ArrayList<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("filename",pictureName));
				nameValuePairs.add(new BasicNameValuePair("sender", StaticVar.getStr(this, "myphonenumber")));
				nameValuePairs.add(new BasicNameValuePair("receiver", StaticVar.getStr(this, "contactphonenumber")));
				nameValuePairs.add(new BasicNameValuePair("messagetype","picture"));
				// The same date and time formats as the local record built in onActivityResult.
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
				SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
				nameValuePairs.add(new BasicNameValuePair("messagedate",df.format(new Date())));
				nameValuePairs.add(new BasicNameValuePair("messagetime",tf.format(new Date())));
				nameValuePairs.add(new BasicNameValuePair("messagevalue", pictureName));
				nameValuePairs.add(new BasicNameValuePair("messagestatus", "unread"));
				new Async(this,nameValuePairs,"sendpicturetocontact2","https://server.chatapp.example/php/sendphoto.php");
			}
			catch(Exception ex)
			{
				Log.e("Lily",Log.getStackTraceString(ex));
			}
		}
		if(key.equalsIgnoreCase("sendpicturetocontact2"))
			try{
				Thread tc=new Thread(new PictureSender(this));
				tc.start();
			}
		catch(Exception ex)
		{
			Log.e("Lily",Log.getStackTraceString(ex));
		}
		// The reply is one JSON object. It is appended to JA, the whole array is stored under
		// "messages", and the layout is reloaded. A parse failure is logged and nothing is
		// appended.
		if(key.equalsIgnoreCase("sendmessage_notrun"))
		{
			try {
				
				JSONObject responseMess = new JSONObject(result);
				StaticVar.JA.put(responseMess);
				StaticVar.saveStr(hostContext, "messages", StaticVar.JA.toString());
						runOnUiThread(new LayoutReloadTask(this));
			} catch (Exception e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}

		}

		boolean isReadReply=(key.equalsIgnoreCase("retm"));


		// mark the contact's messages up to the returned number as read
		if(result.length() >10 & isReadReply==true)
		{
			int lastMessageNumber=0;
			try {
				if(maxMessageNumber<new JSONObject(result).getInt("messagenumber"))
				{ 
					lastMessageNumber=new JSONObject(result).getInt("messagenumber");
					maxMessageNumber=lastMessageNumber;
					for(int rindex=0;rindex<StaticVar.JA.length();rindex++)
					{
						if(StaticVar.JA.getJSONObject(rindex).getString("receiver").equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber"))&maxMessageNumber>=StaticVar.JA.getJSONObject(rindex).getInt("messagenumber"))
						{
							StaticVar.JA.getJSONObject(rindex).put("messagestatus", "read");
						}
					}
				}
			} catch (JSONException e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}  
			// The redraw is posted for any long enough "retm" reply, even when no status changed.
			runOnUiThread(new LayoutRedrawTask(this));
		}
		boolean isMessageListReply=(key.equalsIgnoreCase("retxxx"));
		// The reply is a JSON array of messages, matched to stored ones by "messagenumber"
		// compared as strings. A match whose status differs is set to "read", whatever status the
		// reply holds. A message with no match is appended, and the whole array is saved after
		// each append.
		if(result.length()>10&isMessageListReply)
		{
			boolean update=false;
			try {
				JSONArray messagesRead=new JSONArray(result);
				for(int rindex=0;rindex<messagesRead.length();rindex++)
				{
					JSONObject receivedMessage=messagesRead.getJSONObject(rindex);
					boolean add=true;
					for(int index=0;index<StaticVar.JA.length();index++)
					{
						JSONObject storedMessage=StaticVar.JA.getJSONObject(index);
						if(storedMessage.getString("messagenumber").equalsIgnoreCase(receivedMessage.getString("messagenumber")))
						{
							if(!storedMessage.getString("messagestatus").equalsIgnoreCase(receivedMessage.getString("messagestatus")))
							{
								StaticVar.JA.getJSONObject(index).put("messagestatus", "read");
								update=true;
							}
							add=false;
							break;
						}
					}
					if(add==true)
					{
						StaticVar.JA.put(receivedMessage);
						StaticVar.saveStr(hostContext, "messages", StaticVar.JA.toString());
					}
				}
			} catch (JSONException e) {
				Log.e("Lily",Log.getStackTraceString(e));
			}
			long counter=0;
			String messagestatus="";
			for(int index=0;index<StaticVar.JA.length();index++)
			{
				try {
					if(StaticVar.JA.getJSONObject(index).getString("sender").equalsIgnoreCase(StaticVar.getStr(this, "contactphonenumber")))
					{
						// Index plus one, so the contact's latest entry at index 9 gives 10, the
						// count of entries through it.
						counter=index+1;
						messagestatus=StaticVar.JA.getJSONObject(index).getString("messagestatus");
					}
				} catch (JSONException e) {
					Log.e("Lily",Log.getStackTraceString(e));
				}
			}
			// counter counts the entries up to the contact's latest. update also becomes true when
			// that passes lastMessageIndex (the count laid out), so a new incoming message triggers
			// the conditional relayout.
			if(counter>lastMessageIndex)
			{
				lastMessageIndex=counter;
				update=true;
			}
			runOnUiThread(new ConditionalLayoutTask2(this, update));
		}
	}

	@Override
	public void setImage(ImageView imageView, String imageName) {
		runOnUiThread(new ImageLoadTask2(this,imageName,imageView));
	}

	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request code 9 with returned data; the non-short-circuit & evaluates both
		// tests.
		if (data != null & requestCode==9) {
			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Asks MediaStore for the file path of the picked image.
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null); 
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String filePath = cursor.getString(columnIndex); 
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // Reads only the image's dimensions, without loading its pixels; the full decode
	        // follows.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath,options);
			double h = options.outHeight;
		    double w = options.outWidth;
			Bitmap bt=BitmapFactory.decodeFile(filePath);
			// A file that decodes to no picture is not sent
			if(bt==null)
			{
				cursor.close();
				return;
			}
		    Bitmap bt2=bt;
		    int rotatedWidth;
		    int rotatedHeight;
				try {
					ExifInterface exif = new ExifInterface(filePath);
					String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);  
					// A missing tag counts as normal orientation, and values other than the three
					// rotations leave rotation at 0.
					int exifOrientation = (orientation != null) ? Integer.parseInt(orientation) : ExifInterface.ORIENTATION_NORMAL;              
	                int rotation = 0;
	                switch(exifOrientation) {
	                    case ExifInterface.ORIENTATION_ROTATE_90:
	                        rotation = 90;
	                        break;

	                    case ExifInterface.ORIENTATION_ROTATE_180:
	                        rotation = 180;
	                        break;

	                    case ExifInterface.ORIENTATION_ROTATE_270:
	                        rotation = 270;
	                        break;
	                }
	                Matrix mat = new Matrix();
			        // Rotation is about the centre; for 90 or 270 the result swaps width and
			        // height. For example, 2000x1000 rotated by 90 becomes 1000x2000, and the
			        // scaling below makes it 500x1000.
			        mat.setRotate(rotation, bt.getWidth()/2.0f, bt.getHeight()/2.0f);
			        
			        bt2 = Bitmap.createBitmap(bt, 0, 0, (int)w, (int)h, mat, true);   // >>created bitmap object again with updated orientation
			        
					 // factor sets the output width to 500 and scales the height by the same ratio.
					 // For example, 2000x1500 gives a factor of 0.25 and a 500x375 bitmap. If
					 // ExifInterface throws, bt stays the full-size unrotated decode.
					 rotatedWidth=bt2.getWidth();
					 rotatedHeight=bt2.getHeight();
					 double widthDouble=rotatedWidth;
					 double heightDouble=rotatedHeight;
					 // Images narrower than 500 are enlarged: a 250-wide image gives a factor of
					 // 2.
					 double factor=500/widthDouble;
					 bt=Bitmap.createScaledBitmap(bt2, (int)(factor*widthDouble), (int)(factor*heightDouble), false);
					 
					} catch (IOException e) {
						Log.e("Lily",Log.getStackTraceString(e));
					}
			 cursor.close();
				String storagePath = Environment.getExternalStorageDirectory().toString();
				// The LilyCache copy is the one uploaded, and the FileCache copy is the one
				// setLayout2 displays.
				File dir = new File(storagePath+"/LilyCache");
		    	File dircache = new File(storagePath+"/FileCache");
		    	
		        SimpleDateFormat timestampFormat = new SimpleDateFormat("ddMMyyHHmmss");
		        String timestamp=timestampFormat.format(new Date());

		        if (!dir.exists()) {
					dir.mkdirs();
				}
		    	if(!dircache.exists())
		    	{
		    		dircache.mkdirs();
		    	}
		    	// Twenty random digits from 0 to 8 (nextInt(9) never gives 9), then the 12-digit
		    	// ddMMyyHHmmss timestamp, then ".JPG", for a 36-character name.
		    	Random random=new Random();
		    	pictureName="";
		    	for(int index=0;index<20;index++)
		    	{
		    		pictureName+=random.nextInt(9);
		    	}
		    	pictureName+=timestamp+".JPG";
		    	File file1 = new File(dir,pictureName);
		    	File file2 = new File(dircache,pictureName);
				if(file1.exists())
				{
					file1.delete();
				}
				try {
					FileOutputStream fOut = new FileOutputStream(file1);
					FileOutputStream fOut2 = new FileOutputStream(file2);
					// The same bitmap is written at JPEG quality 99 to both folders.
					bt.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
					bt.compress(Bitmap.CompressFormat.JPEG, 99, fOut2);
					fOut.flush();
					fOut2.flush();
					fOut.close();
					fOut2.close();
					System.gc();
					String path=Environment.getExternalStorageDirectory().toString();
					String filePath2=path+"/LilyCache/"+pictureName;
					// The upload gets the key "sendpicturetocontact", which starts the chain in
					// processResult. A failure while writing either file skips the upload.
					StaticVar.pic=new UploadFile("https://server.chatapp.example/php/uploadfile.php",filePath2, pictureName, StaticVar.getStr(this, "myphonenumber"), this, "sendpicturetocontact");
				}
				catch(Exception ex)
				{
					Log.e("Lily",Log.getStackTraceString(ex));
				}
				Gson gson = new Gson();
				JSONObject obj;
				String sentval;
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
			  	SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");

					// The local record is built even when writing or uploading failed, because the
					// catch above does not return. Gson serialises it, and it is then parsed into
					// a JSONObject, appended to JA and stored under "messages".
					sentval = gson.toJson(new messagepojo( StaticVar.getStr(this, "myphonenumber"),StaticVar.getStr(this, "contactphonenumber"),"picture",df.format(new Date()),tf.format(new Date()),pictureName,"unread","0"));
					try {
						obj = new JSONObject(sentval);
						StaticVar.JA.put(obj);
						StaticVar.saveStr(hostContext, "messages", StaticVar.JA.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
}
