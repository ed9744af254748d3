/*
 * Displays one group's chat and sends pictures to it. onCreate finds the group id by matching the
 * stored "groups" JSON against the stored contact name, loads the shared StaticVar.JG array and
 * starts a MessagePollingThread2. It then calls setLayout2, which appends a view for each JG entry
 * for that group into a RelativeLayout. Each view is placed below the previous one by counting
 * view ids upward from a hidden anchor. processResult takes network replies, keyed by an action
 * string, merges them into StaticVar.JA and posts layout tasks to the UI thread. onActivityResult
 * turns a picked image into a rotated, scaled JPEG, uploads it, and records it through
 * sendPictureMessage.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.weldabex.emojicon.EmojiconEditText;
import net.weldabex.emojicon.EmojiconsPopup;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SendGroupMessageListener2;
import unnamed.EmojiPopupToggleListener;
import unnamed.AddEmojiPopupViewTask;
import unnamed.NoOpTask;
import unnamed.ScrollGroupToBottomTask;
import unnamed.BindEmojiClickListenersTask;
import unnamed.LayoutRefreshTask;
import unnamed.LayoutRefreshRetryTask;
import unnamed.ConditionalLayoutTask;
import unnamed.LoadImageFromPathTask;
import unnamed.GroupMenuLongClickListener2;
import unnamed.OpenPictureIntentListener;
import unnamed.MessagePollingThread2;
import unnamed.PictureViewClickListener;
import unnamed.PopupDismissListener;
import unnamed.KeyboardStateListener;
import unnamed.EmojiInsertListener;
import unnamed.EmojiBackspaceListener;

/**
 * Implementing ConnectionResult lets this activity be passed as the result receiver
 * (resultListener) to Async and UploadFile, whose replies come back through processResult.
 */
public class ShowGroupMessagesEmot extends Activity implements
		ConnectionResult {

	/**
	 * Holds the generated file name of the last picked image; onActivityResult must set it before
	 * sendPictureMessage reads it as the messagevalue.
	 */
	String pictureName;
	/**
	 * processResult sends whatever list is stored here when the action is sendgroupmessage.
	 */
	public List<NameValuePair> postParams;

	/**
	 * Static bridge that lets code outside this class set a drawable on an ImageView through this
	 * activity.
	 */
	public static void setImageResourceOf(ShowGroupMessagesEmot activityParam,
			ImageView imageViewParam, int drawableResource) {
		activityParam.setImageResourceById(imageViewParam, drawableResource);
	}

	@SuppressWarnings("unchecked")
	private Conn sendConn = null;
	@SuppressWarnings("unchecked")
	private Conn pollConn = null;
	@SuppressWarnings("unchecked")
	private Conn uploadConn = null;
	@SuppressWarnings("unchecked")
	private Conn fetchConn = null;
	private Context context = this;
	private String defaultStatus = "unread";
	public int counter = 0;
	/**
	 * These static lists are shared by every instance and replaced with fresh lists in each
	 * onCreate, so entries from an earlier instance do not carry over.
	 */
	public static ArrayList<String> pictureViewIds = new ArrayList<String>();
	public static ArrayList<String> pictureNames = new ArrayList<String>();
	public static ArrayList<String> statuspic = new ArrayList<String>();
	/**
	 * onCreateOptionsMenu reads only the first element of this list.
	 */
	public static ArrayList<ImageView> pictureViews = new ArrayList<ImageView>();
	/**
	 * volatile so that the false written in onBackPressed or onDestroy is visible to other
	 * threads.
	 */
	private volatile boolean running = true;
	public static String selectedpicture = "";
	public static String selectedpicturestatus = "";

	private void setImageResourceById(ImageView imageView, int drawableId) {
		imageView.setImageResource(drawableId);
	}

	/**
	 * Comparing canonical paths resolves "." and ".." segments before the prefix test. Appending
	 * the separator stops a sibling folder with the same prefix from matching: for folder
	 * /sd/FileCache and file /sd/FileCache2/a.jpg, "/sd/FileCache2/a.jpg" does not start with
	 * "/sd/FileCache/". Passing the folder itself also gives false, and so does any IOException.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static ScrollView getScrollView(ShowGroupMessagesEmot owner) {
		return owner.scrollView;
	}

	public static ConnectionResult getResultListener(
			ShowGroupMessagesEmot activityParam) {
		return activityParam.resultListener;
	}

	public static Context getOwnerContext(ShowGroupMessagesEmot activityParam) {
		return activityParam.context;
	}

	/**
	 * Static accessors let the polling thread and the UI tasks read and move the message counter
	 * that processResult compares against.
	 */
	public static void setLastMessageNumber(ShowGroupMessagesEmot activity,
			long messageNumber) {
		activity.lastMessageNumber = messageNumber;
	}

	public static long getLastMessageNumber(ShowGroupMessagesEmot activity) {
		return activity.lastMessageNumber;
	}

	private ImageView headerImage;
	/**
	 * Hidden, but its id is the starting point of the chain of view ids built in setLayout2.
	 */
	private ImageView hiddenAnchor;
	private ScrollView scrollView;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Binds the first view in pictureViews, when it holds one. onCreate resets pictureViews to
		// an empty list.
		if (pictureViews.isEmpty()) {
			return true;
		}
		ImageView menuImageView = pictureViews.get(0);
		menuImageView.setClickable(true);
		menuImageView.setOnClickListener(new OpenPictureIntentListener(this));
		return true;
	}

	Activity activity;

	public ImageView emojiButton;

	public RelativeLayout messageContainer;
	/**
	 * Starts as the length of JG in onCreate. In the retxxx branch it is compared with, and
	 * replaced by, a position in JA.
	 */
	private long lastMessageNumber;
	public EmojiconEditText messageEdit;

	public View inputView;
	View popupAnchor;

	private String cachedText;

	public EmojiconsPopup emojiPopup;

	public PendingIntent pendIntent;

	/**
	 * Highest messagenumber reported by a retm reply; it only ever increases.
	 */
	private long lastReadNumber;

	Intent launchIntent;
	ShowGroupMessagesEmot owner;

	ImageView sendButton;

	View.OnClickListener sendClickListener = new SendGroupMessageListener2(
			this);
	/**
	 * Id of the view added last. Each new view gets lastViewId + 1 and is laid out BELOW the view
	 * with the current value, so the messages form one vertical chain.
	 */
	private int lastViewId;
	/**
	 * Index in JG of the first message not yet rendered, so a repeat call of setLayout2 appends
	 * only newer entries.
	 */
	private int renderedCount;
	Thread th;
	/**
	 * Set to this activity in onCreate and handed to every Async this class creates.
	 */
	private ConnectionResult resultListener;
	View.OnLongClickListener longClickListener = new GroupMenuLongClickListener2(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds content to the window, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		pictureName = "";
		ShowGroupMessagesEmot.pictureViewIds = new ArrayList<String>();
		ShowGroupMessagesEmot.pictureNames = new ArrayList<String>();
		ShowGroupMessagesEmot.pictureViews = new ArrayList<ImageView>();
		// The loop does not stop at the first match, so when several groups share the name, the
		// last one's groupid is saved. If none matches, the previously stored groupid stays in
		// place.
		String groups = StaticVar.getStr(this, "groups");
		try {
			JSONArray result = new JSONArray(groups);
			for (int i = 0; i < result.length(); i++) {
				JSONObject c = result.getJSONObject(i);
				if (c.getString("groupname").equalsIgnoreCase(
						StaticVar.getStr(context, "contactname"))) {
					StaticVar.saveStr(context, "groupid",
							c.getString("groupid"));
				}
			}

		} catch (JSONException e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		try {
			// A stored value that does not parse leaves an empty array instead of a stale one.
			StaticVar.JG = new JSONArray(StaticVar.getStr(this, "JG"));
		} catch (JSONException e) {
			StaticVar.JG = new JSONArray();
		}
		lastMessageNumber = 0;
		lastReadNumber = 0;

		defaultStatus = "unread";

		owner = this;
		activity = this;
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inputView = layoutInflater.inflate(
				R.layout.textfield_with_picture_and_emoji, null);
		emojiButton = (ImageView) inputView.findViewById(R.id.btnAttctHor);
		messageEdit = (EmojiconEditText) inputView
				.findViewById(R.id.msgEdtCstomScreen);
		popupAnchor = inputView.findViewById(R.id.msgContlassctv);
		sendButton = (ImageView) inputView.findViewById(R.id.btnSmiyAct);

		emojiPopup = new EmojiconsPopup(popupAnchor, this);
		setContentView(R.layout.activity_showgroupmessages);

		headerImage = (ImageView) findViewById(R.id.unameHor);
		hiddenAnchor = (ImageView) findViewById(R.id.imgBandc);
		lastViewId = hiddenAnchor.getId();
		renderedCount = 0;
		hiddenAnchor.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.scrllShowMsgsLy);

		resultListener = this;

		// Stored strings of four characters or fewer, such as "[]", give an empty array without
		// parsing. A longer string that fails to parse keeps the array loaded just above.
		String JG = StaticVar.getStr(this, "JG");
		if (JG.length() > 4)
			try {
				StaticVar.JG = new JSONArray(JG);
			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}
		else
			StaticVar.JG = new JSONArray();
		// Only JG entries are counted, not JA entries.
		lastMessageNumber = StaticVar.JG.length();
		// Set before the thread starts. onBackPressed and onDestroy reset it to 0.
		threadrun = 1;
		th = new MessagePollingThread2(this);
		th.start();
		// Must come after setContentView and after the views above are looked up, since setLayout2
		// uses them.
		setLayout2();
	}

	/**
	 * Appends views for JG entries from renderedCount onward, then re-adds the input row below the
	 * last view. It also wires the emoji popup and send listeners, marks this group's entries
	 * read, saves JG and JA, and scrolls to the bottom. It always returns 1.
	 */
	public int setLayout2() {

		messageContainer = (RelativeLayout) findViewById(R.id.msgListHor);

		// renderedCount is the index of the first message not yet rendered. At 0 the whole list is
		// rebuilt. Otherwise only the input row is removed, so it can be re-added below the newly
		// appended messages.
		if (renderedCount == 0) {
			messageContainer.removeAllViews();
			messageContainer.invalidate();
		} else
			messageContainer.removeView(inputView);

		for (int i = renderedCount; i < StaticVar.JG.length(); i++) {
			// Advanced before parsing, so an entry whose JSON fails is still counted as rendered
			// and is never retried.
			renderedCount = i + 1;
			String receiver = "";
			try {
				receiver = StaticVar.JG.getJSONObject(i).getString(
						"receiver");
			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}
			// Only messages addressed to the current groupid get views, but skipped ones still
			// advance renderedCount.
			if (receiver.equalsIgnoreCase(StaticVar.getStr(context,
					"groupid"))) {
				// The header label is added before the message type is checked. It gets an id only
				// inside the text or picture branch below.
				LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				EmojiconEditText textView = new EmojiconEditText(
						getBaseContext());

				layoutParams1.addRule(RelativeLayout.BELOW, lastViewId);
				layoutParams1.setMargins(0, 30, 0, 0);
				messageContainer.addView(textView, layoutParams1);

				textView.setSingleLine(false);
				textView.setInputType(EditorInfo.TYPE_CLASS_TEXT
						| EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
				textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				// A disabled, unfocusable EmojiconEditText serves as a read-only label that can
				// still draw emoji.
				textView.setEnabled(false);
				textView.setFocusable(false);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundColor(Color.parseColor("#00FF00"));

				try {

					if (StaticVar.JG.getJSONObject(i)
							.getString("messagetype")
							.equalsIgnoreCase("group_text")) {
						StaticVar.getFromJson(
								StaticVar.getStr(this, "profile"),
								"contactname");
						String senderValue = StaticVar.JG.getJSONObject(i)
								.getString("sender") + "\n";
						// Header text is the sender, a newline, then the messagedate and
						// messagetime separated by three spaces.
						textView.setText(senderValue
								+ StaticVar.JG.getJSONObject(i).getString(
										"messagedate")
								+ "   "
								+ StaticVar.JG.getJSONObject(i).getString(
										"messagetime"));
						// Incrementing after assigning the id makes the body view below anchor to
						// this header.
						textView.setId(lastViewId + 1);
						lastViewId++;

						if (StaticVar.JG.getJSONObject(i)
								.getString("messagetype")
								.equalsIgnoreCase("group_text")) {

							LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
							// A second view holds the message body: white background, emoji size
							// 40, text from messagevalue.
							textView = new EmojiconEditText(getBaseContext());

							layoutParams
									.addRule(RelativeLayout.BELOW, lastViewId);
							layoutParams.setMargins(0, 0, 0, 0);
							messageContainer.addView(textView, layoutParams);

							textView.setSingleLine(false);
							textView.setInputType(EditorInfo.TYPE_CLASS_TEXT
									| EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
							textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
							textView.setEnabled(false);
							textView.setFocusable(false);
							textView.setTextColor(Color.BLACK);
							textView.setBackgroundColor(Color.WHITE);
							textView.setEmojiconSize(40);
							textView.setText(StaticVar.JG.getJSONObject(i)
									.getString("messagevalue"));

							textView.setId(lastViewId + 1);
							lastViewId++;

						}
					}
					// Picture entries get the same header, then an ImageView loaded from FileCache
					// under external storage, using messagevalue as the file name.
					if (StaticVar.JG.getJSONObject(i)
							.getString("messagetype")
							.equalsIgnoreCase("group_picture")) {

						StaticVar.getFromJson(
								StaticVar.getStr(this, "profile"),
								"contactname");
						String senderValue2 = StaticVar.JG.getJSONObject(i)
								.getString("sender") + "\n";
						textView.setText(senderValue2
								+ StaticVar.JG.getJSONObject(i).getString(
										"messagedate")
								+ "   "
								+ StaticVar.JG.getJSONObject(i).getString(
										"messagetime"));

						textView.setId(lastViewId + 1);
						lastViewId++;

						LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						ImageView pictureImageView = new ImageView(
								getBaseContext());
						pictureImageView
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						pictureImageView.setAdjustViewBounds(true);
						layoutParams.addRule(RelativeLayout.BELOW, lastViewId);
						layoutParams.setMargins(0, 0, 0, 0);
						messageContainer.addView(pictureImageView,
								layoutParams);

						File cacheDir = new File(
								Environment.getExternalStorageDirectory()
										+ "/FileCache");
						File f;
						Drawable d;

						f = new File(cacheDir, StaticVar.JG.getJSONObject(i)
								.getString("messagevalue"));

						// The file is loaded only if its canonical path stays inside FileCache.
						// For example, a messagevalue of "../x.jpg" resolves outside the folder
						// and gives a null drawable, so the ImageView is left empty.
						d = isInsideFolder(cacheDir, f) ? Drawable
								.createFromPath(f.getAbsolutePath()) : null;
						ShowGroupMessagesEmot.pictureNames
								.add(StaticVar.JG.getJSONObject(i).getString(
										"messagevalue"));
						pictureImageView.setImageDrawable(d);
						pictureImageView.setId(lastViewId + 1);
						// pictureViewIds and pictureNames are filled in step: each position holds a
						// picture view's id as a string in pictureViewIds and that picture's file name in
						// pictureNames.
						ShowGroupMessagesEmot.pictureViewIds.add(""
								+ (lastViewId + 1));
						// The click listener is created with this activity; the id and name lists
						// above are there for looking up the clicked picture.
						pictureImageView
								.setOnClickListener(new PictureViewClickListener(
										this));
						lastViewId++;
					}

				} catch (JSONException e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}
			}
		}
		// These parameters place the input row 30 pixels below the last message view.
		// AddEmojiPopupViewTask receives them to re-add the row.
		LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.BELOW, lastViewId);
		layoutParams3.setMargins(0, 30, 0, 0);

		messageEdit.setOnLongClickListener(longClickListener);
		messageEdit.requestFocus();
		messageEdit.setBackgroundColor(16777215);
		emojiPopup.setSizeForSoftKeyboard();
		emojiPopup.setOnDismissListener(new PopupDismissListener(this));
		emojiPopup.setOnSoftKeyboardOpenCloseListener(new KeyboardStateListener(this));
		emojiPopup
				.setOnEmojiconClickedListener(new EmojiInsertListener(this));
		// Backspace removes emoji/character
		emojiPopup
				.setOnEmojiconBackspaceClickedListener(new EmojiBackspaceListener(
						this));
		emojiButton.setOnClickListener(new EmojiPopupToggleListener(this));
		sendButton.setOnClickListener(sendClickListener);

		// runOnUiThread runs the task at once when called on the UI thread, as it is from
		// onCreate, and posts it otherwise.
		runOnUiThread(new AddEmojiPopupViewTask(this, layoutParams3));

		runOnUiThread(new NoOpTask(this));

		messageContainer.clearFocus();
		scrollView.setVerticalScrollBarEnabled(false);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String receiver;
		// Every JG entry for this group is marked read, not only the ones just rendered. Failures
		// are logged per entry, so one bad entry does not stop the rest.
		for (int i = 0; i < StaticVar.JG.length(); i++) {
			try {
				receiver = StaticVar.JG.getJSONObject(i).getString(
						"receiver");
				if (receiver.equalsIgnoreCase(StaticVar.getStr(context,
						"groupid"))) {
					StaticVar.JG.getJSONObject(i).put("messagestatus", "read");
				}
			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}
		try {
			StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}

		// Saves JA under "messages" and JG again; any exception here is dropped without logging.
		try {
			StaticVar.saveStr(this, "messages", StaticVar.JA.toString());
			StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
		} catch (Exception e) {
		}

		// Posting to the ScrollView lets the scroll run after the new views have been laid out.
		scrollView.post(new ScrollGroupToBottomTask(this));

		return 1;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Both stop flags are cleared so background work tied to this screen can see that it has
		// ended.
		running = false;
		threadrun = 0;
		Intent myIntent = new Intent(this, CustomizedListView.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing CustomizedListView forward and closes
		// activities above it, instead of stacking a new copy.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);

		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flags here also covers exits that do not go through onBackPressed.
		threadrun = 0;
		running = false;
		finish();
	}

	public void onPause() {
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	public void processResult(String result, String action) {

		runOnUiThread(new BindEmojiClickListenersTask(this));

		if (action.equalsIgnoreCase("sendgroupmessage")) {
			// Starts a new Async request carrying postParams under the action "sendgcm".
			StaticVar.async = new Async(resultListener, postParams, "sendgcm",
					"https://api.example/php/GCM.php");
		}

		if (action.equalsIgnoreCase("sendmessage_notrun")) {

			try {
				// The reply is one JSON message object. It is appended to JA and saved under
				// "messages" before the layout refresh is posted.
				JSONObject jobject = new JSONObject(result);
				StaticVar.JA.put(jobject);
				StaticVar.saveStr(context, "messages", StaticVar.JA.toString());
				runOnUiThread(new LayoutRefreshTask(this));

			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

		}

		// The non-short-circuit & still evaluates result.length(), so result must never be null.
		// Replies of ten characters or fewer are ignored.
		if (action.equalsIgnoreCase("retm") & result.length() > 10) {

			try {

				// Example: if lastReadNumber is 5 and the reply's messagenumber is 8,
				// lastReadNumber becomes 8. Every JA entry sent to the stored contactphonenumber
				// with messagenumber 8 or lower is then set to read. A reply number of 5 or lower
				// changes nothing.
				if (lastReadNumber < new JSONObject(result).getInt("messagenumber")) {

					lastReadNumber = new JSONObject(result).getInt("messagenumber");

					for (int i = 0; i < StaticVar.JA.length(); i++) {
						boolean sentToContact = StaticVar.JA.getJSONObject(i)
								.getString("receiver")
								.equalsIgnoreCase(
										StaticVar.getStr(this,
												"contactphonenumber"));
						boolean mustRead = lastReadNumber >= StaticVar.JA
								.getJSONObject(i).getInt("messagenumber");

						if (mustRead & sentToContact) {
							StaticVar.JA.getJSONObject(i).put("messagestatus",
									"read");
						}
					}

				}

			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}
			// Posted after every retm reply longer than ten characters, even if nothing changed or
			// parsing failed.
			runOnUiThread(new LayoutRefreshRetryTask(this));
		}

		if (action.equalsIgnoreCase("retxxx") & result.length() > 10) {

			// reloadLayout becomes 1 when a known message changed status or a newer message arrived
			int reloadLayout = 0;
			try {
				// Fetched messages are matched to JA entries by comparing messagenumber as
				// strings, case-insensitively.
				JSONArray fetchedMessages = new JSONArray(result);
				JSONObject c = null;
				for (int i = 0; i < fetchedMessages.length(); i++) {
					c = fetchedMessages.getJSONObject(i);
					boolean isNew = true;
					for (int j = 0; j < StaticVar.JA.length(); j++) {
						if (StaticVar.JA.getJSONObject(j)
								.getString("messagenumber")
								.equalsIgnoreCase(c.getString("messagenumber"))) {
							isNew = false;
							if (!StaticVar.JA.getJSONObject(j)
									.getString("messagestatus")
									.equalsIgnoreCase(c.getString("messagestatus"))) {
								// When the statuses differ, the stored entry is set to "read"
								// whatever status the fetched copy carries.
								StaticVar.JA.getJSONObject(j).put(
										"messagestatus", "read");
								reloadLayout = 1;
							}
							break;
						}
					}
					// Each new entry is appended and JA saved at once. A messagenumber repeated
					// within one reply is added only once, because the first copy is already in JA
					// when the second is checked.
					if (isNew) {
						StaticVar.JA.put(c);
						StaticVar.saveStr(context, "messages",
								StaticVar.JA.toString());
					}
				}
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

			long lastContactPosition = 0;
			// lastContactPosition ends as the position, not the messagenumber, of the last entry sent
			// by the current contact. It stays 0 if there is no such entry.
			for (int i = 0; i < StaticVar.JA.length(); i++) {
				try {
					if (StaticVar
							.JA.getJSONObject(i)
							.getString("sender")
							.equalsIgnoreCase(
									StaticVar.getStr(this, "contactphonenumber"))) {
						lastContactPosition = i;
						StaticVar.JA.getJSONObject(i).getString("messagestatus");
					}

				} catch (JSONException e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}

			}

			// Example: contact entries at positions 3 and 7 give lastContactPosition 7. With
			// lastMessageNumber 5, the layout is reloaded and lastMessageNumber becomes 7.
			if (lastContactPosition > lastMessageNumber) {
				reloadLayout = 1;
				lastMessageNumber = lastContactPosition;
			}
			// The task receives the flag and decides on the UI thread whether to rebuild.
			runOnUiThread(new ConditionalLayoutTask(this, reloadLayout));
		}

	}

	/**
	 * Static, so it is shared by every instance and can be read without a reference to the
	 * activity. onCreate sets it to 1 and onBackPressed and onDestroy set it to 0.
	 */
	public static int threadrun = 0;

	/**
	 * May be called from any thread; loading the image is handed to the UI thread.
	 */
	public void setImage(ImageView imageView, String path) {
		runOnUiThread(new LoadImageFromPathTask(this, path, imageView));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only results for request code 10 that carry an intent; resultCode is not
		// checked.
		if (data != null & requestCode == 10) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Asks MediaStore for the DATA column of the picked Uri to get a file path that
			// BitmapFactory and ExifInterface can open.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			String picturePath = cursor.getString(cursor
					.getColumnIndex(filePathColumn[0]));
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// returns no pixels. These dimensions are used for the crop rectangle below.
			bitmapOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, bitmapOptions);
			double height = bitmapOptions.outHeight;
			double width = bitmapOptions.outWidth;
			Bitmap photo = BitmapFactory.decodeFile(picturePath);
			// A file that decodes to no picture is not sent
			if (photo == null) {
				cursor.close();
				return;
			}

			try {
				ExifInterface ei;
				ei = new ExifInterface(picturePath);
				String orientString = ei
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				// A missing orientation tag is treated as normal, which means no rotation.
				int orientation = orientString != null ? Integer
						.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

				// Only the three rotation values map to an angle. Any other orientation, such as a
				// mirrored one, leaves the angle at 0.
				int rotationAngle = 0;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					rotationAngle = 90;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					rotationAngle = 180;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					rotationAngle = 270;

				Matrix matrix = new Matrix();
				matrix.setRotate(rotationAngle, (float) photo.getWidth() / 2,
						(float) photo.getHeight() / 2);
				// createBitmap with a matrix sizes the result to the rotated bounds, so for 90 or
				// 270 degrees the width and height swap. That is why they are read again from the
				// rotated bitmap.
				Bitmap rotatedBitmap = Bitmap.createBitmap(photo, 0, 0,
						(int) width, (int) height, matrix, true);
				width = rotatedBitmap.getWidth();
				height = rotatedBitmap.getHeight();
				double DEFAULT_IMAGE_SIZE = 500.0;
				// scale so the width becomes 500 pixels, keeping the aspect ratio
				double scale = DEFAULT_IMAGE_SIZE / width;
				photo = Bitmap.createScaledBitmap(rotatedBitmap,
						(int) (width * scale), (int) (height * scale), false);

			} catch (IOException e1) {
				// If EXIF reading fails, photo keeps the full-size, unrotated decode.
				Log.e("Lily", Log.getStackTraceString(e1));
			}

			cursor.close();
			String extStorageDirectory1 = Environment
					.getExternalStorageDirectory().toString();
			// The LilyCache copy is the upload source. The FileCache copy is where setLayout2
			// looks pictures up by name, so the sender's own picture can be shown from it.
			File myDir = new File(extStorageDirectory1 + "/LilyCache");
			File myDir2 = new File(extStorageDirectory1 + "/FileCache");

			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
			String dateNow = sdf.format(new Date());

			if (!myDir.exists())
				myDir.mkdirs();
			if (!myDir2.exists())
				myDir2.mkdirs();

			Random rn = new Random();

			pictureName = "";
			// nextInt(9) yields digits 0 to 8, so the 9 digit never appears. The 20 random digits
			// are followed by a 12-character ddMMyyHHmmss stamp and ".JPG", giving a 36-character
			// name.
			for (int i = 0; i < 20; i++) {
				int n = rn.nextInt(9);
				pictureName = pictureName + n;
			}

			pictureName = pictureName + dateNow + ".JPG";

			File myDirOutFile = new File(myDir, pictureName);
			File myDirOutFile2 = new File(myDir2, pictureName);
			if (myDirOutFile.exists())
				myDirOutFile.delete();
			try {
				FileOutputStream out = new FileOutputStream(myDirOutFile);
				FileOutputStream out2 = new FileOutputStream(myDirOutFile2);
				// Both copies are compressed separately from the same bitmap at JPEG quality 99.
				photo.compress(Bitmap.CompressFormat.JPEG, 99, out);
				photo.compress(Bitmap.CompressFormat.JPEG, 99, out2);
				out.flush();
				out2.flush();
				out.close();
				out2.close();
				System.gc();

				String cache = Environment.getExternalStorageDirectory()
						.toString()
						+ "/LilyCache/"
						+ pictureName;
				// The UploadFile is built for the LilyCache copy with this activity as listener
				// and action "sendpicturetogroup", and is kept in StaticVar.pic.
				StaticVar.pic = new UploadFile("https://api.example/php/uploadfile.php",
						cache, "" + pictureName,
						StaticVar.getStr(this, "myphonenumber"), this,
						"sendpicturetogroup");
				// Runs straight after the UploadFile is constructed, using the pictureName set
				// above.
				sendPictureMessage();

			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}

	}

	/**
	 * Builds the nine name-value pairs of a group_picture message and sends them through Async
	 * under action "sendgcm". It then appends a matching messagepojo to JG, reloaded from storage,
	 * and saves it. pictureName must already hold the saved file's name.
	 */
	void sendPictureMessage() {
		try {

			List<NameValuePair> nvp = new ArrayList<NameValuePair>(9);

			nvp.add(new BasicNameValuePair("sender",
					StaticVar.getStr(this, "myphonenumber")));
			// The group id is resolved again, exactly as in onCreate, so the receiver reflects the
			// current contactname.
			String groups = StaticVar.getStr(this, "groups");
			try {
				JSONArray result = new JSONArray(groups);
				for (int i = 0; i < result.length(); i++) {
					JSONObject c = result.getJSONObject(i);
					if (c.getString("groupname").equalsIgnoreCase(
							StaticVar.getStr(context, "contactname"))) {
						StaticVar.saveStr(context, "groupid",
								c.getString("groupid"));
					}
				}

			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
			nvp.add(new BasicNameValuePair("receiver",
					StaticVar.getStr(context, "groupid")));
			nvp.add(new BasicNameValuePair("messagetype", "group_picture"));
			// Date and time use the device's default time zone, in dd/MM/yy and HH:mm:ss form.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy");
			SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
			String date = df.format(new Date()), time = tf.format(new Date());
			nvp.add(new BasicNameValuePair("messagedate", date));
			nvp.add(new BasicNameValuePair("messagetime", time));
			nvp.add(new BasicNameValuePair("messagevalue", pictureName));
			nvp.add(new BasicNameValuePair("messagestatus", "unread"));
			nvp.add(new BasicNameValuePair("groupname", StaticVar.getStr(
					context, "contactname")));
			String senderName = StaticVar.getFromJson(
					StaticVar.getStr(context, "profile"), "contactname");
			// If the profile's contactname is the literal string "null", the profile phonenumber
			// is sent as the sender name instead.
			senderName = senderName.equalsIgnoreCase("null") ? StaticVar
					.getFromJson(StaticVar.getStr(context, "profile"),
							"phonenumber") : StaticVar.getFromJson(
					StaticVar.getStr(context, "profile"), "contactname");

			nvp.add(new BasicNameValuePair("sendername", senderName));

			StaticVar.async = new Async(resultListener, nvp, "sendgcm",
					"https://api.example/php/GCM.php");

			String messageJson = new Gson()
					.toJson(new messagepojo(senderName, StaticVar.getStr(
							context, "groupid"), "group_picture", date, time,
							pictureName, "unread", "0"));

			try {
				String JG = StaticVar.getStr(this, "JG");
				// JG is re-read from storage, so the new entry is added to the saved list. The
				// same four-character rule as in onCreate applies.
				if (JG.length() > 4)
					StaticVar.JG = new JSONArray(JG);
				else
					StaticVar.JG = new JSONArray();
				// The local copy is only stored here; it appears on screen the next time
				// setLayout2 renders from renderedCount.
				StaticVar.JG.put(new JSONObject(messageJson));
				StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

		} catch (Exception e1) {
			Log.e("Lily", Log.getStackTraceString(e1));
		}
	}

}
