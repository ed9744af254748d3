/*
 * Shows the conversation between the stored own number and the selected contact as read-only views
 * stacked in a RelativeLayout, and lets the user send text, emoticons and pictures. Message
 * records are kept in the shared JSON array StaticVar.JA, which is loaded once from the stored
 * "messages" string and saved back after layouts and changes. onCreate reads stored settings,
 * inflates the input row and emoticon popup, starts a polling thread and calls setLayout2, which
 * renders records from renderedIndex onward and then appends the input row. Server replies return
 * through processResult keyed by a place string, and onActivityResult prepares a chosen picture
 * for upload; that upload's reply continues through processResult.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

import unnamed.SendButtonClickListener;
import unnamed.SetTextRunnable;
import unnamed.AddTextViewRunnable;
import unnamed.ImageAddRunnable;
import unnamed.PopupDismissListener2;
import unnamed.KeyboardListener;
import unnamed.EmojiconClickListener;
import unnamed.BackspaceClickListener;
import unnamed.EmojiToggleClickListener;
import unnamed.SendMessageClickListener;
import unnamed.AddLayoutsRunnable;
import unnamed.ContactMenuLongClickListener2;
import unnamed.AddImageViewRunnable;
import unnamed.ScrollDownRunnable;
import unnamed.UpdateStatusRunnable;
import unnamed.ClearClickListenersRunnable;
import unnamed.SaveMessagesRunnable;
import unnamed.SendPictureRunnable;
import unnamed.LayoutRefreshRunnable3;
import unnamed.LayoutRefreshDelayedRunnable;
import unnamed.ConditionalLayoutRunnable2;
import unnamed.LoadImageRunnable;
import unnamed.OpenPictureClickListener;
import unnamed.MessagePollingThread3;
import unnamed.EmptyRunnable;
import unnamed.RemoveViewsRunnable;
import unnamed.AddEditTextRunnable;
import unnamed.AddEditTextTask2;
import unnamed.AddEmoticonRunnable;

public class ShowMessagesEmoticon extends Activity implements
		ConnectionResult {

	/**
	 * Set to this in onCreate.
	 */
	ShowMessagesEmoticon selfRef;

	/**
	 * The activity itself, used as the context for most StaticVar reads and writes.
	 */
	private Context appContext = this;
	Activity activity;
	private EditText messageInput;
	public EditText smsNotice;
	/**
	 * Set to 1 in onCreate and back to 0 on back press and on destroy.
	 */
	public int status = 1;
	public String myNumber;
	public String contactNumber;
	String contactName;
	String profileJson;
	View popupAnchor;
	Thread loaderThread;
	Intent messageIntent;
	/**
	 * Name of the picture most recently prepared in onActivityResult; processResult and
	 * sendGroupPicture reuse it for the message that carries that picture.
	 */
	public String pictureName;
	public PendingIntent pendIntent;
	/**
	 * Highest message number known to be read, set by findLastReadNumber and raised by "retm"
	 * replies in processResult.
	 */
	private long lastReadNumber;
	private String unreadFilter = "unread";
	public int counter = 0;
	/**
	 * Names of rendered picture messages, appended in the order their views are added; reset in
	 * onCreate.
	 */
	public static ArrayList<String> pictureNames = new ArrayList<String>();
	public static String selectedpicture = "";
	public static String selectedpicturestatus = "";
	public static ArrayList<String> statuspic = new ArrayList<String>();
	private Conn connectionA = null;
	private Conn connectionB = null;
	private Conn connectionC = null;
	private Conn connectionD = null;
	/**
	 * These static lists are reset in onCreate, and onCreateOptionsMenu uses the first element of
	 * pictureViews.
	 */
	public static ArrayList<String> pictureViewIds = new ArrayList<String>();
	public static ArrayList<ImageView> pictureViews = new ArrayList<ImageView>();
	/**
	 * Count of JA entries already accounted for: set to JA's length in onCreate and at the end of
	 * setLayout2, and raised in the "retxxx" branch of processResult to decide on a refresh.
	 */
	private long messageCount;
	public RelativeLayout messageContainer;
	private ScrollView scrollView;
	private ImageView hiddenImage;
	/**
	 * Id of the last view stacked in the container; each new view is placed BELOW this id and then
	 * takes lastViewId + 1, so the chain must advance in step with every added view.
	 */
	private int lastViewId;
	/**
	 * Index into JA of the next record setLayout2 examines; it moves past every examined record,
	 * matching or not, so a later call starts after them.
	 */
	private int renderedIndex;
	/**
	 * Written on the UI thread and cleared on back press and destroy; volatile so a read on
	 * another thread sees the latest write.
	 */
	private volatile boolean running = true;
	/**
	 * Holds this activity as the ConnectionResult given to Async in sendGroupPicture.
	 */
	private ConnectionResult callback;
	private ImageView scrollButton;
	private String unusedText;
	private ImageView headerView;
	public View inputView;
	public ImageView emoticonButton;
	public EmojiconEditText emojiconInput;
	public LinearLayout inputLayout;
	public EmojiconsPopup emojiconsPopup;
	ImageView keyboardButton;
	View.OnClickListener clickListener = new SendButtonClickListener(this);
	View.OnLongClickListener longClickListener = new ContactMenuLongClickListener2(
			this);

	// Static accessors used by the listener and runnable classes
	public static int getLastViewId(ShowMessagesEmoticon emoticon) {
		return emoticon.lastViewId;
	}

	public static int getRenderedIndex(ShowMessagesEmoticon emoticon) {
		return emoticon.renderedIndex;
	}

	public static EditText getMessageInput(ShowMessagesEmoticon emoticon) {
		return emoticon.messageInput;
	}

	public static ScrollView getScrollView(ShowMessagesEmoticon emoticon) {
		return emoticon.scrollView;
	}

	public static ConnectionResult getCallback(ShowMessagesEmoticon emoticon) {
		return emoticon.callback;
	}

	public static Context getAppContext(ShowMessagesEmoticon emoticon) {
		return emoticon.appContext;
	}

	public static void setMessageCount(ShowMessagesEmoticon emoticon,
			long count) {
		// Lets the listener and runnable classes replace messageCount, which otherwise changes
		// only in onCreate, setLayout2 and processResult.
		emoticon.messageCount = count;
	}

	public static long getMessageCount(ShowMessagesEmoticon emoticon) {
		return emoticon.messageCount;
	}

	/**
	 * Scans all of JA and keeps the messagenumber of each record sent by myNumber whose status is
	 * "read", so the last such record in array order wins, not the largest number. For example,
	 * read records numbered 5 then 9, followed by an unread 7, give 9. If there is no match it
	 * returns 0 and leaves lastReadNumber unchanged.
	 */
	public int findLastReadNumber() {
		int z = 0;
		for (int x = 0; x < StaticVar.JA.length(); x++) {
			try {
				// The single & evaluates both sides, so a record without messagestatus throws even
				// when its sender does not match; the exception is logged and that record is
				// skipped.
				if (StaticVar.JA.getJSONObject(x).getString("sender")
						.equalsIgnoreCase(myNumber)
						& StaticVar.JA.getJSONObject(x)
								.getString("messagestatus")
								.equalsIgnoreCase("read")) {
					z = StaticVar.JA.getJSONObject(x).getInt(
							"messagenumber");
					lastReadNumber = z;
				}
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}
		return z;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With no picture views there is nothing to wire; otherwise only the first picture view
		// becomes clickable. Both paths return true, so the menu is shown.
		if (pictureViews.isEmpty()) {
			return true;
		}
		ImageView imageView = pictureViews.get(0);
		imageView.setClickable(true);
		imageView.setOnClickListener(new OpenPictureClickListener(this));
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Own number, profile JSON and contact name must be read before setLayout2, which uses all
		// three.
		myNumber = StaticVar.getStr(this, "myphonenumber");
		profileJson = StaticVar.getStr(this, "profile");
		contactName = StaticVar.getStr(this, "contactname");
		// JA is loaded only when it is still null, so it survives later instances; a missing or
		// unparsable stored string starts an empty array.
		if (StaticVar.JA == null) {
			try {
				String messageJson = StaticVar.getStr(this, "messages");
				StaticVar.JA = new JSONArray(messageJson);
			} catch (Exception e) {
				StaticVar.JA = new JSONArray();
			}
		}
		// Android requires requestWindowFeature before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		StaticVar.getStr(appContext,
				StaticVar.getStr(this, "contactphonenumber")).length();
		messageCount = 0;
		lastReadNumber = 0;
		unreadFilter = "unread";
		selfRef = this;
		activity = this;
		pictureName = "";
		// Gives these public fields values before setLayout2 runs; setLayout2 replaces
		// messageInput every time but replaces smsNotice only when the SMS notice is shown.
		messageInput = new EditText(getBaseContext());
		smsNotice = new EditText(getBaseContext());
		// Resets the static picture lists so views and names from an earlier instance are not
		// reused.
		pictureViewIds = new ArrayList<String>();
		pictureNames = new ArrayList<String>();
		pictureViews = new ArrayList<ImageView>();

		// The input row is inflated without a parent so its buttons, EmojiconEditText and popup
		// anchor can be looked up and wired before setLayout2 places it.
		inputView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_input, null);
		emoticonButton = (ImageView) inputView
				.findViewById(R.id.emoticon_button);
		emojiconInput = (EmojiconEditText) inputView
				.findViewById(R.id.emoticon_edittext);
		popupAnchor = inputView.findViewById(R.id.popupanchor);
		keyboardButton = (ImageView) inputView.findViewById(R.id.enter_button);

		emojiconsPopup = new EmojiconsPopup(popupAnchor, this);

		setContentView(R.layout.showmoreinfo);
		headerView = (ImageView) this.findViewById(R.id.imageView1);
		hiddenImage = (ImageView) this.findViewById(R.id.hiddenImage);
		// The message chain starts below the header image, so the first message view is placed
		// under it.
		lastViewId = headerView.getId();
		renderedIndex = 0;
		hiddenImage.setVisibility(View.GONE);
		scrollView = (ScrollView) this.findViewById(R.id.scrollView2);
		callback = this;
		if (StaticVar.JA != null) {
			messageCount = StaticVar.JA.length();
		}
		status = 1;

		// The polling thread is started before the first layout.
		loaderThread = new MessagePollingThread3(this);
		loaderThread.start();

		setLayout2();
	}

	private void startBackgroundLoad() {
		Runnable r = new EmptyRunnable(this);

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Lays out every record from renderedIndex onward that belongs to this conversation, then
	 * builds the input row, the optional SMS notice and the scroll button. It stores JA and JG at
	 * the end and always returns 1. Runnables passed to runOnUiThread run at once when called on
	 * the UI thread, as from onCreate, and are queued otherwise.
	 */
	public int setLayout2() {
		contactNumber = StaticVar.getStr(this, "contactphonenumber");
		messageContainer = (RelativeLayout) findViewById(R.id.reallayout);
		runOnUiThread(new RemoveViewsRunnable(this));

		for (int x = renderedIndex; x < StaticVar.JA.length(); x++) {
			// renderedIndex advances before the filter, so records for other conversations count
			// as examined and are never rechecked.
			renderedIndex = x+1;
			String sender = "";
			String receiver = "";
			try {
				sender = StaticVar.JA.getJSONObject(x).getString(
						"sender");
				receiver = StaticVar.JA.getJSONObject(x).getString(
						"receiver");
			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}

			boolean rightSender = sender.equalsIgnoreCase(myNumber);
			boolean rightReceiver = receiver.equalsIgnoreCase(contactNumber);
			// & binds tighter than |, so this keeps (receiver is me and sender is contact) or
			// (sender is me and receiver is contact). A record from me to some other number makes
			// both halves false and is skipped.
			if (!(receiver.equalsIgnoreCase(myNumber)
					& sender.equalsIgnoreCase(contactNumber) | rightSender
					& rightReceiver)) {
				continue;
			}

			// Header view for the record; the 30-pixel top margin separates one message from the
			// previous one.
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			EmojiconEditText textView = new EmojiconEditText(
					getBaseContext());
			params.addRule(RelativeLayout.BELOW, lastViewId);
			params.setMargins(0, 30, 0, 0);
			textView.setSingleLine(false);
			textView.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			textView.setEnabled(false);
			textView.setFocusable(false);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.parseColor("#00FF00"));

			String editTextText = "";
			try {

				// Outgoing branch: the header shows my profile name, or a fixed label when the
				// profile's contactname is the string "null", then date, time and the stored
				// status. This local contactName shadows the field, which the incoming branch
				// uses.
				if ((StaticVar.JA.getJSONObject(x).getString("sender")
						.equalsIgnoreCase(myNumber) & StaticVar.JA
						.getJSONObject(x).getString("receiver")
						.equalsIgnoreCase(contactNumber))) {

					String contactName = StaticVar.getFromJson(profileJson,
							"contactname");
					if (contactName.equalsIgnoreCase("null")) {
						contactName = "Message sent by me\n";
					} else {
						contactName += "\n";
					}
					editTextText = contactName;
					String messageDate = StaticVar.JA.getJSONObject(x)
							.getString("messagedate");
					String messageTime = StaticVar.JA.getJSONObject(x)
							.getString("messagetime");

					editTextText += (messageDate + "   ");
					editTextText += (messageTime + "\n");
					String messageStatus = StaticVar.JA
							.getJSONObject(x).getString("messagestatus");
					editTextText += (messageStatus);

					runOnUiThread(new AddEditTextRunnable(this, textView,
							editTextText, params));

					// The header takes the next id and lastViewId advances, so the body created
					// next is placed BELOW this header.
					textView.setId(lastViewId + 1);
					lastViewId++;
					String messageText = "";
					// A text body sits directly under its header with no margin and a white
					// background, and its emoticons are drawn at size 40.
					if (StaticVar.JA.getJSONObject(x)
							.getString("messagetype")
							.equalsIgnoreCase("text")) {
						params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						textView = new EmojiconEditText(
								getBaseContext());
						params.addRule(RelativeLayout.BELOW, lastViewId);
						params.setMargins(0, 0, 0, 0);
						textView.setSingleLine(false);
						textView.setEmojiconSize(40);
						textView.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						textView.setEnabled(false);
						textView.setFocusable(false);
						textView.setTextColor(Color.BLACK);
						textView.setBackgroundColor(Color.WHITE);

						messageText = StaticVar.JA.getJSONObject(x)
								.getString("messagevalue");
						runOnUiThread(new AddEditTextTask2(this, textView,
								messageText, params));

						textView.setId(lastViewId + 1);
						lastViewId++;
					}

					if (StaticVar.JA.getJSONObject(x)
							.getString("messagetype")
							.equalsIgnoreCase("picture")) {

						params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						final ImageView pictureView = new ImageView(getBaseContext());

						pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						pictureView.setAdjustViewBounds(true);

						params.addRule(RelativeLayout.BELOW, lastViewId);
						// An outgoing picture is placed below the header and right-aligned to it.
						params.addRule(RelativeLayout.ALIGN_RIGHT, lastViewId);
						params.setMargins(0, 0, 0, 0);

						// Pictures are read from the FileCache folder, where onActivityResult also
						// writes a copy of every sent picture.
						File cacheDir = new File(Environment
								.getExternalStorageDirectory() + "/FileCache");

						// Gets null for a name that resolves outside the folder or cannot be read.
						Drawable d = loadCachedPicture(cacheDir,
								StaticVar.JA.getJSONObject(x)
										.getString("messagevalue"));

						// The name is appended in the same order as picture views are added.
						pictureNames.add(StaticVar.JA.getJSONObject(x)
								.getString("messagevalue"));

						runOnUiThread(new AddEmoticonRunnable(this,
								pictureView, d, params));

						// lastViewId advances for the picture even though no id is set on
						// pictureView in this method.
						lastViewId++;

					}

				}

				// Incoming branch: it reuses the header view from above with a cyan background,
				// uses the field contactName, and always shows "read" rather than the stored
				// status.
				if (StaticVar.JA.getJSONObject(x)
						.getString("sender").equalsIgnoreCase(contactNumber)
						& StaticVar.JA.getJSONObject(x)
								.getString("receiver")
								.equalsIgnoreCase(myNumber)) {
					String messageText = contactName + "\n";
					String messageDate = StaticVar.JA.getJSONObject(x)
							.getString("messagedate");
					String messageTime = StaticVar.JA.getJSONObject(x)
							.getString("messagetime");

					messageText += (messageDate + "  ");
					messageText += (messageTime + "\n");
					messageText += "read";
					textView.setBackgroundColor(Color.parseColor("#00FFFF"));
					runOnUiThread(new SetTextRunnable(this, textView, messageText));

					// This header is added straight to the container, while its text is set
					// through the posted runnable.
					messageContainer.addView(textView, params);

					textView.setId(lastViewId + 1);
					lastViewId++;

					if (StaticVar.JA.getJSONObject(x)
							.getString("messagetype")
							.equalsIgnoreCase("text")) {
						params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						textView = new EmojiconEditText(
								getBaseContext());
						params.addRule(RelativeLayout.BELOW, lastViewId);
						params.setMargins(0, 0, 0, 0);
						textView.setSingleLine(false);
						textView.setEmojiconSize(40);
						textView.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
						textView.setEnabled(false);
						textView.setFocusable(false);
						textView.setTextColor(Color.BLACK);
						textView.setBackgroundColor(Color.WHITE);
						messageText = StaticVar.JA.getJSONObject(x)
								.getString("messagevalue");
						runOnUiThread(new AddTextViewRunnable(this,
								textView, messageText, params));
						textView.setId(lastViewId + 1);
						lastViewId++;
					}
					if (StaticVar.JA.getJSONObject(x)
							.getString("messagetype")
							.equalsIgnoreCase("picture")) {

						params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						final ImageView pictureView = new ImageView(getBaseContext());

						pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						pictureView.setAdjustViewBounds(true);

						params.addRule(RelativeLayout.BELOW, lastViewId);
						params.setMargins(0, 0, 0, 0);

						File cacheDir = new File(Environment
								.getExternalStorageDirectory() + "/FileCache");

						Drawable d = loadCachedPicture(cacheDir,
								StaticVar.JA.getJSONObject(x)
										.getString("messagevalue"));

						pictureNames.add(StaticVar.JA.getJSONObject(x)
								.getString("messagevalue"));

						runOnUiThread(new ImageAddRunnable(this,
								pictureView, d, params));

						lastViewId++;

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The input row goes below the last message view, with the same 30-pixel gap as between
		// messages.
		RelativeLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.BELOW, lastViewId);
		params.setMargins(0, 30, 0, 0);

		inputLayout = new LinearLayout(this);
		inputLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		inputLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Weight 1 lets the message input take the width left over in the horizontal row.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		messageInput = new EditText(getBaseContext());
		messageInput.setSingleLine(false);
		messageInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		messageInput.setEnabled(true);
		messageInput.setFocusable(true);
		messageInput.setTextColor(Color.BLACK);
		messageInput.setBackgroundColor(Color.WHITE);
		messageInput.setFocusableInTouchMode(true);
		messageInput.requestFocus();
		messageInput.setOnLongClickListener(longClickListener);

		emojiconInput.setOnLongClickListener(longClickListener);
		emojiconInput.requestFocus();
		// fully transparent white
		emojiconInput.setBackgroundColor(0x00FFFFFF);

		// Sizes the emoticon popup to the soft keyboard before its listeners are attached.
		emojiconsPopup.setSizeForSoftKeyboard();

		emojiconsPopup.setOnDismissListener(new PopupDismissListener2(this));

		emojiconsPopup.setOnSoftKeyboardOpenCloseListener(new KeyboardListener(
				this));

		emojiconsPopup.setOnEmojiconClickedListener(new EmojiconClickListener(
				this));

		emojiconsPopup.setOnEmojiconBackspaceClickedListener(new BackspaceClickListener(
				this));

		emoticonButton.setOnClickListener(new EmojiToggleClickListener(this));

		keyboardButton.setOnClickListener(new SendMessageClickListener(this));

		// After the row is handed over, inputLayout takes lastViewId + 1 and inputView takes
		// lastViewId + 1000. For example, a lastViewId of 42 gives 43 and 1042.
		runOnUiThread(new AddLayoutsRunnable(this, messageInput, params2, params));

		inputLayout.setId(lastViewId + 1);
		inputView.setId(lastViewId + 1000);

		// The value stored under the contact's phone number as key is checked. When it has fewer
		// than 5 characters, a disabled blue notice is added below inputView saying messages go by
		// SMS.
		if (StaticVar.getStr(appContext,
				StaticVar.getStr(this, "contactphonenumber")).length() < 5) {
			RelativeLayout.LayoutParams params3 = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			smsNotice = new EditText(getBaseContext());

			params3.addRule(RelativeLayout.BELOW, inputView.getId());
			params3.setMargins(0, 30, 0, 0);
			messageContainer.addView(smsNotice, params3);
			smsNotice.setSingleLine(false);
			smsNotice.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			smsNotice.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
			smsNotice.setEnabled(false);
			smsNotice.setFocusable(false);
			smsNotice.setTextColor(Color.WHITE);
			smsNotice
					.setText("This contact has not activated this number, message will be sent by using sms.");
			smsNotice.setBackgroundColor(Color.BLUE);
		}

		// Scroll button for the input row, bottom-aligned with a 1-pixel left margin and using
		// clickListener.
		this.scrollButton = new ImageView(this);
		scrollButton.setOnClickListener(clickListener);
		scrollButton.setImageResource(R.drawable.scroller);
		this.scrollButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.scrollButton.setAdjustViewBounds(true);
		messageContainer = (RelativeLayout) findViewById(R.id.reallayout);

		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params3.gravity = Gravity.BOTTOM;
		params3.setMargins(1, 0, 0, 0);
		runOnUiThread(new AddImageViewRunnable(this, this.scrollButton, params3));
		// Posted to the scroll view, so it runs from the message queue after the current work
		// instead of inside this method.
		scrollView.post(new ScrollDownRunnable(this));

		messageContainer.clearFocus();
		scrollView.setVerticalScrollBarEnabled(false);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Records the count at layout time; the "retxxx" branch of processResult compares against
		// it to decide whether to lay out again.
		messageCount = StaticVar.JA.length();
		Thread updateStatus = new Thread(new UpdateStatusRunnable(this));
		updateStatus.start();

		// Any exception while saving is swallowed, so a failed save does not stop the layout.
		try {
			StaticVar.saveStr(this, "messages",
					StaticVar.JA.toString());
			StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
		} catch (Exception s2) {

		}
		return 1;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The scroll button is hidden while a hardware keyboard is exposed and shown again
		// otherwise.
		if (newConfig.hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO) {
			scrollButton.setVisibility(View.GONE);
		} else {
			scrollButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears running and status before returning to the list; FLAG_ACTIVITY_SINGLE_TOP reuses
		// a list activity already at the top of the stack instead of creating another.
		running = false;
		status = 0;
		Intent intent = new Intent(this, CustomizedListView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		status = 0;
		running = false;
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void processResult(String result, String place) {
		runOnUiThread(new ClearClickListenersRunnable(this));
		// Reached when the picture upload started in onActivityResult finishes. It posts the
		// picture message fields through Async under the place "sendpicturetocontact2", which the
		// branch below answers by starting SendPictureRunnable.
		if (place.equalsIgnoreCase("sendpicturetocontact")) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						8);

				nameValuePairs.add(new BasicNameValuePair("filename",
						pictureName));
				nameValuePairs.add(new BasicNameValuePair("sender", StaticVar
						.getStr(this, "myphonenumber")));

				nameValuePairs.add(new BasicNameValuePair("receiver", StaticVar
						.getStr(this, "contactphonenumber")));
				nameValuePairs.add(new BasicNameValuePair("messagetype",
						"picture"));

				// Date is formatted dd/MM/yy and time HH:mm:ss, the same formats used for every
				// stored record.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				String messageDate = dateFormat.format(new Date());
				String messageTime = timeFormat.format(new Date());
				nameValuePairs.add(new BasicNameValuePair("messagedate",
						messageDate));
				nameValuePairs.add(new BasicNameValuePair("messagetime",
						messageTime));
				nameValuePairs.add(new BasicNameValuePair("messagevalue",
						pictureName));
				nameValuePairs.add(new BasicNameValuePair("messagestatus",
						"unread"));
				new Async(this, nameValuePairs,
						"sendpicturetocontact2",
						"https://chat-server.example/php/sendmessage.php");
				Gson gson2 = new Gson();
				String messageJson = gson2.toJson(new messagepojo(StaticVar.getStr(
						this, "myphonenumber"), StaticVar.getStr(this,
						"contactphonenumber"), "picture", messageDate,
						messageTime, pictureName, "unread", "0"));

				// new Handler() binds to the calling thread's Looper; the serialized record is
				// passed to SaveMessagesRunnable 10 ms later.
				Handler handler = new Handler();
				handler.postDelayed(
						new SaveMessagesRunnable(this, messageJson),
						10);

			} catch (Exception s2) {
				Log.e("Lily", Log.getStackTraceString(s2));
			}
		}
		if (place.equalsIgnoreCase("sendpicturetocontact2")) {
			try {
				Thread sendPicture = new Thread(new SendPictureRunnable(
						this));
				sendPicture.start();
			} catch (Exception s2) {
				Log.e("Lily", Log.getStackTraceString(s2));
			}
		}
		// The reply is one message object: it is appended to JA and saved, then a refresh is
		// posted. A parse failure leaves JA unchanged.
		if (place.equalsIgnoreCase("sendmessage_notrun")) {
			try {
				JSONObject jObject = new JSONObject(result);
				StaticVar.JA.put(jObject);
				StaticVar.saveStr(appContext, "messages",
						StaticVar.JA.toString());
				this.runOnUiThread(new LayoutRefreshRunnable3(this));
			} catch (Exception s2) {
				Log.e("Lily", Log.getStackTraceString(s2));
			}
		}

		// Needs a reply longer than 10 characters. Its messagenumber is the contact's newest read
		// message, and only a number above lastReadNumber changes anything. The refresh is posted
		// even when nothing changed or parsing failed.
		if (place.equalsIgnoreCase("retm") & result.length() > 10) {
			try {
				JSONObject reply = new JSONObject(result);
				long newestMessageReadNumber = reply.getInt("messagenumber");
				if (lastReadNumber < newestMessageReadNumber) {

					lastReadNumber = new JSONObject(result)
							.getInt("messagenumber");
					// Marks as read every record addressed to the contact whose number is at or
					// below the new value. For example, with lastReadNumber 4 and a reply of 7,
					// records to the contact numbered up to 7 become read. A record without
					// messagenumber throws and ends the loop for all later records.
					for (int x = 0; x < StaticVar.JA.length(); x++) {
						boolean theRightContact = StaticVar.JA
								.getJSONObject(x).getString("receiver")
								.equalsIgnoreCase(contactNumber);
						if (lastReadNumber >= StaticVar.JA
								.getJSONObject(x).getInt("messagenumber")
								& theRightContact) {
							StaticVar.JA.getJSONObject(x).put(
									"messagestatus", "read");
						}
					}
				}
			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}
			runOnUiThread(new LayoutRefreshDelayedRunnable(this));
		}

		// Merges a server array into JA by messagenumber, compared as case-insensitive strings, so
		// "7" and "07" count as different messages. A known message whose status differs is set to
		// "read", whatever the server's value, and flags a refresh. An unknown message is appended
		// and JA saved after each append.
		if (place.equalsIgnoreCase("retxxx") & result.length() > 10) {
			// 1 when the layout has to be refreshed
			int shouldUpdate = 0;
			try {
				JSONArray serverMessageArray = new JSONArray(result);

				for (int y = 0; y < serverMessageArray.length(); y++) {
					JSONObject serverMessage = serverMessageArray.getJSONObject(y);
					boolean addMessage = true;
					for (int x = 0; x < StaticVar.JA.length(); x++) {
						JSONObject storedMessage = StaticVar.JA
								.getJSONObject(x);
						if (storedMessage.getString("messagenumber")
								.equalsIgnoreCase(
										serverMessage.getString("messagenumber"))) {
							addMessage = false;
							if (!(storedMessage.getString("messagestatus")
									.equalsIgnoreCase(serverMessage
											.getString("messagestatus")))) {
								StaticVar.JA.getJSONObject(x).put(
										"messagestatus", "read");
								shouldUpdate = 1;
							}
							// Message numbers are treated as unique, so the search stops at the
							// first match.
							break;
						}

					}

					if (addMessage) {
						StaticVar.JA.put(serverMessage);
						StaticVar.saveStr(appContext, "messages",
								StaticVar.JA.toString());
					}
				}
			} catch (JSONException e1) {
				Log.e("Lily", Log.getStackTraceString(e1));
			}

			// the count of entries up to the contact's latest, against the count laid out
			long contactLatestCount = 0;
			// contactLatestCount becomes the position, counting from 1, of the last record sent by
			// the contact. For example, with that record at index 10 and messageCount 9,
			// messageCount becomes 11 and a refresh is flagged.
			for (int z = 0; z < StaticVar.JA.length(); z++) {
				try {
					if (StaticVar.JA.getJSONObject(z)
							.getString("sender")
							.equalsIgnoreCase(contactNumber)) {
						contactLatestCount = z + 1;
						StaticVar.JA.getJSONObject(z)
								.getString("messagestatus");
					}
				} catch (JSONException e1) {
					Log.e("Lily", Log.getStackTraceString(e1));
				}
			}

			if (contactLatestCount > messageCount) {
				messageCount = contactLatestCount;
				shouldUpdate = 1;
			}
			// shouldUpdate is 1 when a status changed or the contact has newer records, and 0
			// otherwise.
			runOnUiThread(new ConditionalLayoutRunnable2(this, shouldUpdate));
		}
	}

	@Override
	public void setImage(final ImageView pictureView, String realFile){
		
		// Loading is posted to the UI thread together with the target view and the file path.
		runOnUiThread(new LoadImageRunnable(this, realFile, pictureView));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only request code 9 with returned data; resultCode is not checked. The picture's
		// file path is read from the MediaStore DATA column of the first cursor row.
		if ((data != null) & (requestCode == 9)) {
			Uri dataUri = data.getData();
			String[] filePathColumn = {
				MediaStore.Images.Media.DATA
			};

			Cursor c = getContentResolver().query(dataUri, filePathColumn, null,
					null, null);
			c.moveToFirst();

			String picturePath = c.getString(c.getColumnIndex(filePathColumn[0]));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode returns no pixels and only fills
			// outWidth, outHeight and outMimeType; the second call decodes the full picture.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);

			double imageHeight = options.outHeight;
			double imageWidth = options.outWidth;
			String imageType = options.outMimeType;
			bitmap = BitmapFactory.decodeFile(picturePath);
			// A file that decodes to no picture is not sent
			if (bitmap == null) {
				c.close();
				return;
			}

			try {
				ExifInterface exif = new ExifInterface(picturePath);
				String orientString = exif
						.getAttribute(ExifInterface.TAG_ORIENTATION);
				int orientation = orientString != null ? Integer
						.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

				// EXIF orientation maps to 90, 180 or 270 degrees, and any other value leaves 0,
				// so the picture is kept as stored.
				int rotationAngle = 0;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					rotationAngle = 90;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					rotationAngle = 180;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					rotationAngle = 270;
				Matrix matrix = new Matrix();
				matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2,
						(float) bitmap.getHeight() / 2);

				// Rotates about the centre using the bounds read earlier, which match the full
				// decode, with filtering on.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) imageWidth,
						(int) imageHeight, matrix, true);

				double width = bitmap.getWidth();
				double height = bitmap.getHeight();
				double expected = 500;

				// Scales to a width of 500 while keeping the aspect ratio. For example, 2000x1500
				// gives a ratio of 0.25 and 500x375, and 400x300 is enlarged by 1.25 to the same
				// size. An IOException from ExifInterface skips both rotation and scaling, so the
				// picture stays at full size.
				double ratio = expected / width;
				width *= ratio;
				height *= ratio;
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) width,
						(int) height, false);
			} catch (IOException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

			c.close();

			// Two copies are written: LilyCache holds the file that is uploaded, and FileCache
			// holds the copy setLayout2 shows.
			String rootDir = Environment.getExternalStorageDirectory().toString();
			File sendDir = new File(rootDir + "/LilyCache");
			File cacheDir = new File(rootDir + "/FileCache");

			String theDate = new SimpleDateFormat("ddMMyyHHmmss")
					.format(new Date());
			if (!sendDir.exists()) {
				sendDir.mkdirs();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The name is 20 random digits from 0 to 8 (nextInt(9) never yields 9), then the
			// ddMMyyHHmmss stamp and ".JPG", 36 characters in all.
			Random r = new Random();
			pictureName = "";
			for (int c2 = 0; c2 < 20; c2++) {
				pictureName += r.nextInt(9);
			}
			pictureName += theDate + ".JPG";
			File destinationFile = new File(sendDir, pictureName);
			File cacheFile = new File(cacheDir, pictureName);
			if (destinationFile.exists()) {
				destinationFile.delete();
			}
			try {
				FileOutputStream fo = new FileOutputStream(destinationFile);
				FileOutputStream cacheOut = new FileOutputStream(cacheFile);

				// Both copies are JPEG at quality 99.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 99, fo);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 99, cacheOut);

				fo.flush();
				cacheOut.flush();
				fo.close();
				cacheOut.close();
				System.gc();
				String realFile = Environment.getExternalStorageDirectory()
						.toString()
						+ "/LilyCache/"
						+ pictureName;
				// The upload is kept in StaticVar.pic, and its reply reaches processResult with
				// place "sendpicturetocontact".
				StaticVar.pic = new UploadFile(
						"https://chat-server.example/php/uploadfile.php",
						realFile, pictureName, StaticVar.getStr(this,
								"myphonenumber"), this, "sendpicturetocontact");
			} catch (Exception e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

			// The outgoing record is appended to JA and saved even when the file writes above
			// failed, since that exception is only logged.
			Gson gson2 = new Gson();
			String messageJson = gson2.toJson(new messagepojo(StaticVar.getStr(this,
					"myphonenumber"), StaticVar.getStr(this,
					"contactphonenumber"), "picture",
					new SimpleDateFormat("dd/MM/yy").format(new Date()),
					new SimpleDateFormat("HH:mm:ss").format(new Date()), pictureName, "unread",
					"0"));

			try {
				StaticVar.JA.put(new JSONObject(messageJson));
				StaticVar.saveStr(appContext, "messages",
						StaticVar.JA.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends the current picture to a group. The group id is found by matching the stored
	 * contactname against stored group names; the last match wins, and with no match the
	 * previously stored groupid is used. The sender name falls back to the profile's phone number
	 * when contactname is the string "null". The message goes through Async under the place
	 * "sendgcm" and is stored in JG.
	 */
	void sendGroupPicture() {
		try {
			String sender = StaticVar.getStr(this, "myphonenumber");
			try {
				JSONArray allGroups = new JSONArray(StaticVar.getStr(this, "groups"));
				for (int i = 0; i < allGroups.length(); i++) {
					JSONObject group = allGroups.getJSONObject(i);
					if (group.getString("groupname").equalsIgnoreCase(
							StaticVar.getStr(appContext, "contactname"))) {
						StaticVar.saveStr(appContext, "groupid",
								group.getString("groupid"));
					}
				}
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

			String receiver = StaticVar.getStr(appContext, "groupid");

			String messageValue = pictureName;
			String messageType = "group_picture";
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			String messageDate = dateFormat.format(new Date());
			String messageTime = timeFormat.format(new Date());
			String messageStatus = "unread";

			String contactName = StaticVar
					.getStr(appContext, "contactname");
			String senderName = StaticVar.getFromJson(
					StaticVar.getStr(appContext, "profile"), "contactname");
			if (senderName.equalsIgnoreCase("null")) {
				senderName = StaticVar.getFromJson(
						StaticVar.getStr(appContext, "profile"), "phonenumber");
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);

			nameValuePairs.add(new BasicNameValuePair("sender", sender));

			nameValuePairs.add(new BasicNameValuePair("receiver", receiver));
			nameValuePairs.add(new BasicNameValuePair("messagetype",
					messageType));
			nameValuePairs
					.add(new BasicNameValuePair("messagedate", messageDate));
			nameValuePairs
					.add(new BasicNameValuePair("messagetime", messageTime));
			nameValuePairs.add(new BasicNameValuePair("messagevalue",
					messageValue));
			nameValuePairs.add(new BasicNameValuePair("messagestatus",
					messageStatus));
			nameValuePairs.add(new BasicNameValuePair("groupname", contactName));

			nameValuePairs.add(new BasicNameValuePair("sendername", senderName));
			StaticVar.async = new Async(callback, nameValuePairs,
					"sendgcm",
					"https://chat-server.example/php/GCM.php");

			Gson gson2 = new Gson();
			String messageJson = gson2.toJson(new messagepojo(senderName, StaticVar
					.getStr(appContext, "groupid"), messageType, messageDate,
					messageTime, pictureName, "unread", "0"));
			try {
				String storedGroupMessages = StaticVar.getStr(this, "JG");
				// JG is reloaded from storage when the stored string is longer than 4 characters
				// and started empty otherwise, so the in-memory JG is replaced before the new
				// record is added.
				if (storedGroupMessages.length() > 4) {
					StaticVar.JG = new JSONArray(storedGroupMessages);
				} else {
					StaticVar.JG = new JSONArray();
				}
				StaticVar.JG.put(new JSONObject(messageJson));
				StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		} catch (Exception s2) {
			Log.e("Lily", Log.getStackTraceString(s2));
		}
	}

	/**
	 * Static entry point for other classes to set an image resource on a view.
	 */
	public static void setViewImage(ShowMessagesEmoticon emoticon,
			ImageView view, int resId) {
		emoticon.setPictureResource(view, resId);
	}

	private void setPictureResource(ImageView view, int resId) {
		view.setImageResource(resId);
	}

	/**
	 * Resolves name against base and loads it as a Drawable. It returns null when the canonical
	 * path falls outside base, so a name such as "../x.jpg" is refused. The trailing separator
	 * keeps a sibling folder like FileCacheX from passing the prefix test. It also returns null on
	 * an IOException and when the file cannot be decoded.
	 */
	private static Drawable loadCachedPicture(File base, String name) {
		try {
			File file = new File(base, name);
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
			return Drawable.createFromPath(file.getAbsolutePath());
		} catch (IOException e) {
			return null;
		}
	}
}
