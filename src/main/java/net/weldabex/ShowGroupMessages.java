/*
 * Shows one group's conversation: setLayout2 turns entries of the shared StaticVar.JG array whose
 * receiver matches the stored groupid into read-only header and body views, chained vertically
 * under the header image, followed by an input row with a send button. onCreate loads the stored
 * message arrays, resolves the groupid from the stored groups list, starts a MessagePollingThread
 * and draws the first layout. Network replies arrive in processResult by tag; it merges them into
 * StaticVar.JA and queues layout work on the UI thread. onActivityResult turns a picked image into
 * a rotated, scaled JPEG, starts its upload and records it as a group_picture message through
 * sendGroupPicture.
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
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SendGroupMessageListener;
import unnamed.LayoutRefreshRunnable;
import unnamed.LayoutUpdateRunnable;
import unnamed.ConditionalLayoutRunnable;
import unnamed.SetImageFromPathRunnable;
import unnamed.GroupMenuLongClickListener;
import unnamed.ShowPictureClickListener;
import unnamed.MessagePollingThread;
import unnamed.PictureOpenListener;
import unnamed.AddInputViewTask;
import unnamed.AddImageViewTask;
import unnamed.ScrollToBottomTask;
import unnamed.BindClickListenersTask;

public class ShowGroupMessages extends Activity implements ConnectionResult {

    /**
     * Static, so it outlives any single instance; onCreate replaces these lists. setLayout2
     * appends to pictureViewIds and pictureNames once per group_picture entry, so index k in one
     * list matches index k in the other.
     */
    public static ArrayList<String> pictureViewIds = new ArrayList<String>();
    public static ArrayList<String> pictureNames =new ArrayList<String>();
    public static ArrayList<String> statuspic = new ArrayList<String>();
    /**
     * onCreateOptionsMenu reads only the first element of this list.
     */
    public static ArrayList<ImageView> pictureViews = new ArrayList<ImageView>();
    public static String selectedpicture = "";
    public static String selectedpicturestatus = "";
    /**
     * Set to this in onCreate and handed to each Async, so request results come back through
     * processResult.
     */
    private ConnectionResult resultListener;


    ShowGroupMessages selfRef;
    private Conn connectionOne = null;
    private Conn connectionTwo = null;
    private Conn connectionThree = null;
    private Conn connectionFour = null;
    Activity activity;
    String pictureName;

    private Context appContext = this;
    public LinearLayout inputRow;
    /**
     * Next view id minus one. It starts at the header image's id and goes up by one per added
     * view, and every new view is placed BELOW the current value. With a header id of N, the first
     * message header gets N+1 and its body N+2.
     */
    private int lastViewId;
    private  ImageView headerImage;
    private EditText messageInput;
    private ImageView sendButton;

    private ScrollView scrollView;
    private String filterStatus = "unread";
    /**
     * onCreate sets this to StaticVar.JG's length. In the retxxx branch it is compared with the JA
     * index of the last message from the contact, and it is raised only when that index is larger.
     */
    private long lastMessageIndex;
    /**
     * Highest message number known to be read; getMyLastReadNumber and the retm branch raise it.
     */
    private long lastReadNumber;
    private String cachedValue;
    public List<NameValuePair> requestParams;
    /**
     * Number of StaticVar.JG entries setLayout2 has already walked. Zero means the layout is
     * rebuilt from scratch; any other value means only entries from this index on are appended.
     */
    private int renderedCount;
    /**
     * Declared volatile so a write here is visible to other threads; onBackPressed and onDestroy
     * clear it.
     */
    private volatile  boolean running = true;
    public int counter = 0;
    Intent intent;
    /**
     * Static flag: set to 1 just before the polling thread starts, and set back to 0 on back press
     * and on destroy.
     */
    public static int threadrun = 0;
    Thread pollThread;
    private ImageView imageOverlay;


    public PendingIntent pendIntent;
    /**
     * Attached to the send button each time setLayout2 rebuilds the input row.
     */
    View.OnClickListener sendClickListener = new SendGroupMessageListener(
            this);

    /**
     * Attached to the message input field in setLayout2.
     */
    View.OnLongClickListener longClickListener = new GroupMenuLongClickListener(this);

    /**
     * Scans StaticVar.JA in array order and keeps the messagenumber of the last entry sent from my
     * phone number whose status is read, so the result follows position in the array, not the
     * largest number. The non-short-circuit & reads both fields, and an entry missing either one
     * throws a JSONException that is logged and skipped. Returns 0 when nothing matches, and
     * lastReadNumber changes only on a match.
     */
    public int getMyLastReadNumber() {
        int readNumber = 0;

        for (int i = 0; i < StaticVar.JA.length(); i++) {
            try {
                if ((StaticVar.JA.getJSONObject(i)
                        .getString("sender").equalsIgnoreCase(
                                StaticVar.getStr(ShowGroupMessages.this,
                                        "myphonenumber")) )&(StaticVar
                        .JA.getJSONObject(i).getString("messagestatus")
                        .equalsIgnoreCase("read"))) {
                    readNumber = StaticVar.JA.getJSONObject(i).getInt(
                            "messagenumber");
                    lastReadNumber = readNumber;
                }

            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
        }

        return readNumber;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no picture views there is nothing to wire. Either way it returns true so the menu
        // is still shown.
        if (pictureViews.isEmpty()) {
            return true;
        }
        ImageView im = pictureViews.get(0);
        im.setClickable(true);
        im.setOnClickListener(new ShowPictureClickListener(this));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        try {
            // Replaces StaticVar.JA with the stored messages list. If that fails, the array
            // already in memory is kept.
            StaticVar.JA = new JSONArray(StaticVar.getStr(appContext, "messages"));
        } catch (Exception e) {
            // keep the current message list if the stored one can't be parsed
        }

        inputRow = new LinearLayout(this);
        pictureName = "";
        // These lists are static, so they are reset here; otherwise names and ids drawn for an
        // earlier screen would stay at the front and shift the index pairing.
        pictureViewIds = new ArrayList<String>();
        pictureNames = new ArrayList<String>();
        pictureViews = new ArrayList<ImageView>();


        // Finds the group whose groupname equals the stored contactname, ignoring case, and stores
        // its groupid. If several match, the last one wins; if none match, the groupid saved
        // earlier is left as it is.
        String groups = StaticVar.getStr(ShowGroupMessages.this,"groups");

        try {
                JSONArray json = new JSONArray(groups);
                for (int j = 0; j < json.length(); j++) {
                 JSONObject group =   json.getJSONObject(j);
                    if (group.getString("groupname").equalsIgnoreCase(StaticVar.getStr(appContext,"contactname")))
                    {
                        StaticVar.saveStr(appContext,"groupid",group.getString("groupid"));
                    }
                }
        } catch (JSONException e) {
            Log.e("Lily", Log.getStackTraceString(e));
        }



        try{
            // Loads the stored group messages. If they cannot be parsed, it starts from an empty
            // array so later length() calls always have an array.
            StaticVar.JG = new JSONArray(StaticVar.getStr(ShowGroupMessages.this,"JG"));
        } catch (JSONException e) {
            StaticVar.JG = new JSONArray();
            Log.e("Lily", Log.getStackTraceString(e));
        }
        lastMessageIndex = 0;
        lastReadNumber = 0;
        filterStatus = "unread";
        selfRef = this;
        activity = this;
        setContentView(R.layout.showgroupmessages);
        headerImage = (ImageView) findViewById(R.id.fullscreenimageview);
        imageOverlay = (ImageView) findViewById(R.id.imageview);
        // Seeds the id chain with the header image, so the first message view is laid out below
        // it.
        lastViewId = headerImage.getId();
        renderedCount = 0;
        messageInput = new EditText(getBaseContext());
        imageOverlay.setVisibility(View.GONE);

        scrollView = (ScrollView) findViewById(R.id.scroll2);




        resultListener = this;

        // Reads JG again, here through CustomizedListView.act. Stored text of four characters or
        // fewer, such as "[]", is treated as empty. If the parse fails, the array from the earlier
        // load is kept.
        String storedJG = StaticVar.getStr(CustomizedListView.act,"JG");


        if(storedJG.length() > 4) {
            try {
                StaticVar.JG = new JSONArray(storedJG);
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
        }else
        {
            StaticVar.JG = new JSONArray();
        }

        // Starts the comparison point for the retxxx branch at the number of group entries already
        // stored.
        lastMessageIndex = StaticVar.JG.length();




        // The flag is raised before start() so the new thread sees 1 from its first check.
        threadrun = 1;
        pollThread = new MessagePollingThread(this);
        pollThread.start();

        setLayout2();






    }




    /**
     * Builds or extends the message layout and always returns 1. Entries from renderedCount to the
     * end of StaticVar.JG are drawn if their receiver matches the stored groupid. Then a fresh
     * input row is added below the last view, every entry for this group is marked read and saved,
     * and a scroll to the bottom is queued. Repeated calls append only new entries, because
     * renderedCount remembers how far the previous call got.
     */
    public int setLayout2() {

        RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.messagerelativelayout);
        // On the first pass, everything is cleared. On later passes only the old input row is
        // removed, so that it can be added again below the newly appended messages.
        if (renderedCount == 0) {
            relLayout.removeAllViews();
            relLayout.invalidate();
        } else
            relLayout.removeView(inputRow);

        for (int i = renderedCount; i < StaticVar.JG.length(); i++) {


            // Advanced before any checks, so entries for other groups, and entries that throw, are
            // passed over for good and never revisited.
            renderedCount = i + 1;


            // Defaults to empty, so an entry without a receiver is logged and tested with the
            // empty value.
            String receiverString = "";
            try {
                receiverString = StaticVar.JG.getJSONObject(i).getString("receiver");
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }

            if(receiverString.equalsIgnoreCase(StaticVar.getStr(appContext,
                    "groupid"))) {
                // Every matching entry first gets a header view with a 30-pixel top gap to set it
                // apart from the previous message. If the entry is neither group_text nor
                // group_picture, this view stays empty and gets no id.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(

                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                EditText headerText = new EditText(this.getBaseContext());

                params.addRule(RelativeLayout.BELOW, lastViewId);
                params.setMargins(0, 30, 0, 0);
                relLayout.addView(headerText, params);
                headerText.setSingleLine(false);
                headerText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                headerText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                // Disabled and not focusable, so the EditText only displays text and cannot be
                // edited.
                headerText.setEnabled(false);
                headerText.setFocusable(false);
                headerText.setTextColor(Color.BLACK);
                headerText.setBackgroundColor(Color.parseColor("#00FF00"));

                try {
                    if (StaticVar.JG.getJSONObject(i)
                            .getString("messagetype")
                            .equalsIgnoreCase("group_text")) {

                        String profileJson = StaticVar.getStr(ShowGroupMessages.this,
                                "profile");

                        StaticVar.getFromJson(profileJson,
                                "contactname");

                        String senderLine = "";
                        String dateTime = "";
                        senderLine = StaticVar.JG.getJSONObject(i)
                                .getString("sender")
                                + "\n";

                        dateTime =StaticVar.JG.getJSONObject(i).getString(
                                "messagedate")
                                + "   "
                                + StaticVar.JG.getJSONObject(i).getString(
                                "messagetime");
                        // The header shows the sender on one line and the date and time, separated
                        // by three spaces, on the next.
                        headerText.setText(senderLine + dateTime);
                        // The header takes the next id so the body view added below can anchor to
                        // it.
                        headerText.setId(lastViewId + 1);
                        lastViewId = lastViewId + 1;


                        if (StaticVar.JG.getJSONObject(i)
                                .getString("messagetype")
                                .equalsIgnoreCase("group_text")) {

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.FILL_PARENT,

                                    RelativeLayout.LayoutParams.WRAP_CONTENT);

                            // The body holds messagevalue on white, with no gap, directly under
                            // its header.
                            EditText bodyText = new EditText(
                                    this.getBaseContext());

                            params2.addRule(RelativeLayout.BELOW, lastViewId);
                            params2.setMargins(0, 0, 0, 0);
                            relLayout.addView(bodyText, params2);
                            bodyText.setSingleLine(false);
                            bodyText
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            bodyText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                            bodyText.setEnabled(false);
                            bodyText.setFocusable(false);
                            bodyText.setTextColor(Color.BLACK);
                            bodyText.setBackgroundColor(Color.WHITE);
                            bodyText.setText(StaticVar.JG.getJSONObject(i)
                                    .getString("messagevalue"));
                            bodyText.setId(lastViewId + 1);

                            lastViewId = lastViewId + 1;
                        }
                    }

                    if (StaticVar.JG.getJSONObject(i)
                            .getString("messagetype")
                            .equalsIgnoreCase("group_picture")) {

                        String profileJson = StaticVar.getStr(ShowGroupMessages.this,
                                "profile");

                        StaticVar.getFromJson(profileJson,
                                "contactname");

                        String senderLine = "";
                        String dateTime = "";
                        senderLine = StaticVar.JG.getJSONObject(i)
                                .getString("sender")
                                + "\n";

                        dateTime = StaticVar.JG.getJSONObject(i)
                                .getString("messagedate")
                                + "   "
                                + StaticVar.JG.getJSONObject(i).getString(
                                "messagetime");
                        headerText.setText(senderLine + dateTime);
                        headerText.setId(lastViewId + 1);
                        lastViewId = lastViewId + 1;

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        ImageView iv = new ImageView(this.getBaseContext());


                        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        iv.setAdjustViewBounds(true);

                        params2.addRule(RelativeLayout.BELOW, lastViewId);
                        params2.setMargins(0, 0, 0, 0);

                        relLayout.addView(iv, params2);





                        // Pictures are loaded from FileCache on external storage by the name in
                        // messagevalue. This is the same folder where onActivityResult writes its
                        // second copy.
                        File fileCacheDir = new File(
                                Environment.getExternalStorageDirectory()
                                        + "/FileCache");
                        String picturePath = fileCacheDir
                                + "/"
                                + StaticVar.JG.getJSONObject(i)
                                .getString("messagevalue");
                        // createFromPath returns null when the file cannot be decoded, and the
                        // ImageView then shows nothing.
                        Drawable d = Drawable.createFromPath(picturePath);
                        // The name and the id are appended for the same entry, which keeps the
                        // pairing described for these lists.
                        pictureNames.add(StaticVar.JG.getJSONObject(i).getString("messagevalue"));
                        iv.setImageDrawable(d);
                        iv.setId(lastViewId + 1);
                        // The id is stored as a decimal string.
                        pictureViewIds.add(lastViewId + 1+"");
                        iv.setOnClickListener(new PictureOpenListener(this));


                        lastViewId = lastViewId + 1;
                    }

                } catch (JSONException e) {
                    Log.e("Lily", Log.getStackTraceString(e));
                }
            }

        } // end for loop for jsonarray

        // The input row sits 30 pixels below the last message view, or below the header image when
        // nothing was drawn.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        messageInput = new EditText(getBaseContext());

        params2.addRule(RelativeLayout.BELOW, lastViewId);
        params2.setMargins(0, 30, 0, 0);


        inputRow = new LinearLayout(this);
        inputRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        inputRow.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);



        // runOnUiThread runs the task at once when called on the UI thread and otherwise queues
        // it, so the field setup below may run before or after the view is placed.
        runOnUiThread(new AddInputViewTask(this, messageInput, inputParams, relLayout, params2));





        messageInput.setSingleLine(false);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        messageInput.setEnabled(true);
        messageInput.setFocusable(true);
        messageInput.setTextColor(Color.BLACK);
        messageInput.setBackgroundColor(Color.WHITE);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        messageInput.setOnLongClickListener(longClickListener);

        // The input gets the next id, but lastViewId is not advanced, so the next pass starts
        // counting from the last message view.
        messageInput.setId(lastViewId + 1);
        this.sendButton = new ImageView(this);
        sendButton.setOnClickListener(sendClickListener);
        sendButton.setImageResource(R.drawable.sendpluss);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the send button at the bottom of a multi-line input, with a 1-pixel gap to its
        // left.
        params4.gravity = Gravity.BOTTOM;
        params4.setMargins(1, 0, 0, 0);

        runOnUiThread(new AddImageViewTask(this, sendButton, params4));

        relLayout.clearFocus();

        scrollView.setVerticalScrollBarEnabled(false);
        // Keeps the soft keyboard closed when the screen opens, even though the input requests
        // focus above.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Walks the whole array, not only the entries drawn in this pass, and marks every entry
        // for this group as read; the array is then saved.
        for (int i = 0; i < StaticVar.JG.length(); i++) {


            try {
                if (StaticVar.JG.getJSONObject(i).getString("receiver")
                        .equalsIgnoreCase(StaticVar.getStr(appContext,
                                "groupid"))) {
                    StaticVar.JG.getJSONObject(i).put("messagestatus",
                            "read");
                }
            } catch (Exception e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
        }
        try {
            StaticVar.saveStr(ShowGroupMessages.this,"JG",StaticVar.JG.toString());
        } catch (Exception e) {
            Log.e("Lily", Log.getStackTraceString(e));
        }

        // Posting queues the scroll behind the views added above, so it runs after they are in
        // place.
        scrollView.post(new ScrollToBottomTask(this));

        return 1;

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the send button while a hardware keyboard is exposed and shows it again otherwise.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            sendButton.setVisibility(View.GONE);

        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }



    // Go back to the list view.
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. The flags are then cleared so the polling
        // side can stop.
        super.onBackPressed();
        running = false;
        threadrun = 0;



        Intent i = new Intent(this, CustomizedListView.class);
        // CLEAR_TOP brings back an existing list screen and removes any activities above it,
        // rather than stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clears both stop flags whatever way the activity is ending.
        threadrun = 0;
        running = false;
        finish();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void processResult(final String result, String tag) {


        runOnUiThread(new BindClickListenersTask(this));







        if (tag.equalsIgnoreCase("sendgroupmessage")) {
            // Forwards the stored requestParams to the GCM endpoint under the tag sendgcm.
            StaticVar.async = new Async(resultListener, requestParams, "sendgcm", "https://messaging.example/php/GCM.php");
        }


        if (tag.equalsIgnoreCase("sendmessage_notrun")) {
            try {

                // The result is one message object. It is appended to StaticVar.JA, saved under
                // "messages", and followed by a layout refresh.
                JSONObject jo = new JSONObject(result);
                StaticVar.JA.put(jo);
                StaticVar.saveStr(appContext,"messages", StaticVar.JA.toString());
                runOnUiThread(new LayoutRefreshRunnable(this));
            } catch (Exception e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }

        }

        boolean isReadMarker = tag.equalsIgnoreCase("retm");
        // Results of 10 characters or fewer are ignored. The & evaluates both sides.
        if ((result.length() > 10) & (isReadMarker)) {
            try {


                // The result is acted on only when it raises the read marker. For example, with
                // lastReadNumber 5 and a result of 8, every JA entry sent to the contact with a
                // number of 8 or lower is marked read.
                if (lastReadNumber < new JSONObject(result).getInt("messagenumber")) {
                    lastReadNumber = new JSONObject(result).getInt("messagenumber");
                    for (int i = 0; i < StaticVar.JA.length(); i++) {


                        boolean sender = StaticVar.JA.getJSONObject(i)
                                .getString("receiver")
                                .equalsIgnoreCase(StaticVar.getStr(ShowGroupMessages.this, "contactphonenumber"));


                        boolean mustRead = lastReadNumber >= StaticVar.JA.getJSONObject(i).getInt("messagenumber");

                        if (mustRead & sender) {
                            StaticVar.JA.getJSONObject(i).put("messagestatus", "read");
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
            // The layout update is queued even when parsing failed or the marker did not move.
            runOnUiThread(new LayoutUpdateRunnable(this));
        }

        boolean b = tag.equalsIgnoreCase("retxxx");
        if ((result.length() > 10) & (b)) {
            int reloadLayout = 0;
            try {
                // The result is an array of messages. Each one is matched against StaticVar.JA by
                // messagenumber, compared as text and ignoring case.
                JSONArray fetchedMessages = new JSONArray(result);
                for (int tt = 0; tt < fetchedMessages.length(); tt++) {
                    JSONObject fetchedMessage = fetchedMessages.getJSONObject(tt);
                    boolean isNew = true;
                    for (int p = 0; p < StaticVar.JA.length(); p++) {
                        JSONObject knownMessage = StaticVar.JA
                                .getJSONObject(p);
                        if (knownMessage
                                .getString("messagenumber")
                                .equalsIgnoreCase(
                                        fetchedMessage.getString("messagenumber"))) {
                            isNew = false;
                            // When a known message's status differs from the fetched one, it is
                            // set to read rather than to the fetched value, and a reload is
                            // requested.
                            if (!knownMessage.getString("messagestatus")
                                    .equalsIgnoreCase(
                                            fetchedMessage.getString("messagestatus"))) {
                                StaticVar.JA.getJSONObject(p).put(
                                        "messagestatus", "read");
                                reloadLayout = 1;
                            }
                            break;
                        }

                    }
                    if (isNew == true) {
                        // Unknown messages are appended and the whole array is saved after each
                        // one.
                        StaticVar.JA.put(fetchedMessage);
                        StaticVar.saveStr(appContext,"messages", StaticVar.JA.toString());
                    }

                }
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
            // Holds the JA index of the last message whose sender is the contact; 0 if there is
            // none.
            long lastMessageIndex2 = 0;
            for (int i = 0; i < StaticVar.JA.length(); i++) {
                try {
                    if (StaticVar.JA.getJSONObject(i)
                            .getString("sender")

                            .equalsIgnoreCase(
                                    StaticVar.getStr(ShowGroupMessages.this,
                                            "contactphonenumber"))

                    ) {

                        lastMessageIndex2 = i;

                        StaticVar

                                .JA.getJSONObject(i).getString(

                                        "messagestatus");

                    }

                } catch (JSONException e) {
                    Log.e("Lily", Log.getStackTraceString(e));
                }
            }
            // The layout is reloaded only when that index has moved past the last recorded one.
            // For example, with lastMessageIndex 5 and the contact's last message at index 7, the
            // index becomes 7 and a reload is requested.
            if (lastMessageIndex2 > lastMessageIndex) {
                lastMessageIndex = lastMessageIndex2;
                reloadLayout = 1;
            }
            runOnUiThread(new ConditionalLayoutRunnable(this, reloadLayout));
        }
    }

    /**
     * These static accessors take the instance as an argument and expose its private fields to
     * code outside this class.
     */
    public static ScrollView getScrollView(ShowGroupMessages activityInstance) {
        return activityInstance.scrollView;
    }

    public static EditText getMessageInput(ShowGroupMessages activityInstance) {
        return activityInstance.messageInput;
    }

    public static void setLastMessageIndex(ShowGroupMessages activityInstance,
                                           long index) {
        activityInstance.lastMessageIndex = index;
    }

    public static long getLastMessageIndex(ShowGroupMessages activityInstance) {
        return activityInstance.lastMessageIndex;
    }

    public static Context getAppContext(ShowGroupMessages activityInstance) {
        return activityInstance.appContext;
    }

    public static ConnectionResult getResultListener(
            ShowGroupMessages activityInstance) {
        return activityInstance.resultListener;
    }


    @Override
    public void setImage(ImageView iv, String path) {

        // Queues the image change on the UI thread whatever thread calls this.
        runOnUiThread(new SetImageFromPathRunnable(this,path,iv));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((data != null) & (requestCode == 10)) {
            Uri selectedImageUri = data.getData();

            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImageUri,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the original width and height without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            double origheight = options.outHeight;
            double origwidth = options.outWidth;


            Bitmap bitmap1 = BitmapFactory.decodeFile(filePath);
            // A file that decodes to no picture is not sent
            if (bitmap1 == null) {
                cursor.close();
                return;
            }
            try {
                ExifInterface exif = new ExifInterface(filePath);
                String orientString = exif
                        .getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing orientation tag counts as normal. Only the three rotation values map
                // to an angle; any other value leaves it at 0.
                int orientation = orientString != null ? Integer
                        .parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                int rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                    rotationAngle = 90;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                    rotationAngle = 180;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    rotationAngle = 270;

                Matrix matrix1 = new Matrix();
                matrix1.setRotate(rotationAngle, (float) bitmap1.getWidth() / 2,
                        (float) bitmap1.getHeight() / 2);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, (int) origwidth,
                        (int) origheight, matrix1, true);

                // Scales the longer side to 500 pixels. For example, 4000x3000 gives a scale of
                // 0.125 and 500x375; a 1000x1000 square becomes 500x500.
                double scale = 0.0;
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight())
                    scale = 500 / (double) rotatedBitmap.getWidth();

                if (rotatedBitmap.getWidth() < rotatedBitmap.getHeight())
                    scale = 500 / (double) rotatedBitmap.getHeight();

                if (rotatedBitmap.getWidth() == rotatedBitmap.getHeight())
                    scale = 500 / (double) rotatedBitmap.getWidth();

                bitmap1 = Bitmap.createScaledBitmap(rotatedBitmap,
                        (int) (rotatedBitmap.getWidth() * scale),
                        (int) (rotatedBitmap.getHeight() * scale), false);

            } catch (IOException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }

            cursor.close();


            String storagePath = Environment.getExternalStorageDirectory().toString();
            File lilyCacheDir = new File(storagePath + "/" + "LilyCache");
            File fileCacheDir;
            fileCacheDir = new File(storagePath + "/" + "FileCache");


            // A 12-character timestamp made of day, month, two-digit year, hours, minutes and
            // seconds.
            String photoTimeStamp = new SimpleDateFormat("ddMMyyHHmmss")
                    .format(new Date());


            if (!lilyCacheDir.exists()) {
                lilyCacheDir.mkdirs();
            }
            if (fileCacheDir.exists() == false) {
                fileCacheDir.mkdirs();
            }
            // Create a media file name

            Random objGenerator = new Random();
            // nextInt(9) yields digits 0 to 8. Twenty of them plus the timestamp and ".JPG" make a
            // 36-character name.
            pictureName = "";
            for (int iCount = 0; iCount < 20; iCount++) {
                int digit = objGenerator.nextInt(9);
                pictureName += digit;
            }
            pictureName += photoTimeStamp + ".JPG";

            File file = new File(lilyCacheDir, pictureName);

            File file2 = new File(fileCacheDir, pictureName);

            // Only the LilyCache copy is deleted first; opening a FileOutputStream overwrites the
            // FileCache copy anyway.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                FileOutputStream fOut2 = new FileOutputStream(file2);
                // Both copies are written at JPEG quality 99.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 99, fOut2);
                fOut.flush();
                fOut2.flush();
                fOut.close();
                fOut2.close();
                System.gc();

                String uploadPath = Environment.getExternalStorageDirectory()
                        .toString()
                        + "/"
                        + "LilyCache"
                        + "/"
                        + pictureName;
                // Uploads the LilyCache copy under the tag sendpicturetogroup. The name matches
                // the one sendGroupPicture sends as messagevalue.
                StaticVar.pic = new UploadFile(
                        "https://messaging.example/php/uploadfile.php", uploadPath,
                        pictureName, StaticVar.getStr(ShowGroupMessages.this,
                        "myphonenumber"), ShowGroupMessages.this,
                        "sendpicturetogroup");

                sendGroupPicture();
            } catch (Exception e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Resolves the groupid again, then sends nine fields describing the picture message under the
     * tag sendgcm. It also appends a Gson-serialised messagepojo built from the same values to the
     * stored JG and saves it. The appended entry lies past renderedCount, so the next setLayout2
     * call draws it if its receiver matches the groupid.
     */
    void sendGroupPicture() {

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    9);
            nameValuePairs.add(new BasicNameValuePair("sender", StaticVar
                    .getStr(ShowGroupMessages.this, "myphonenumber")));



            String groups = StaticVar.getStr(ShowGroupMessages.this,"groups");

            try {
                JSONArray json = new JSONArray(groups);
                for (int j = 0; j < json.length(); j++) {
                    JSONObject group =   json.getJSONObject(j);
                    if (group.getString("groupname").equalsIgnoreCase(StaticVar.getStr(appContext,"contactname")))
                    {
                        StaticVar.saveStr(appContext,"groupid",group.getString("groupid"));
                    }
                }
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }




            nameValuePairs.add(new BasicNameValuePair("receiver", StaticVar.getStr(
                    appContext, "groupid")));
            nameValuePairs.add(new BasicNameValuePair("messagetype",
                    "group_picture"));
            // The date is formatted as two-digit day, month and year with slashes, and the time as
            // 24-hour with seconds; for example, 9:05:07 becomes 09:05:07.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat timeFormatter = new SimpleDateFormat(
                    "HH:mm:ss");

            String date = dateFormatter.format(new Date());
            String time = timeFormatter.format(new Date());

            nameValuePairs.add(new BasicNameValuePair("messagedate", date));
            nameValuePairs.add(new BasicNameValuePair("messagetime", time));
            nameValuePairs.add(new BasicNameValuePair("messagevalue",
                    pictureName));
            nameValuePairs.add(new BasicNameValuePair("messagestatus", "unread"));
            nameValuePairs.add(new BasicNameValuePair("groupname", StaticVar
                    .getStr(appContext, "contactname")));




            String name = "";

            // The sender name is the profile's contactname unless that value reads "null" in any
            // case, in which case an empty name is sent.
            if (StaticVar.getFromJson(StaticVar.getStr(appContext, "profile"), "contactname").equalsIgnoreCase("null") == false)
                name = StaticVar.getFromJson(StaticVar.getStr(appContext, "profile"), "contactname");

            nameValuePairs.add(new BasicNameValuePair("sendername", name));


            StaticVar.async = new Async(
                    resultListener, nameValuePairs, "sendgcm",
                    "https://messaging.example/php/GCM.php");
            Gson gson=new Gson();

            messagepojo m = new messagepojo(name,  StaticVar
                    .getStr(appContext, "groupid"),  "group_picture", date,  time,pictureName,"unread" ,"0");
            final String pojoInJson = gson.toJson(m);


            try {
                // Reloads JG from storage with the same rule of more than four characters before
                // appending, so the saved array is the stored one plus this message.
                String storedJG = StaticVar.getStr(ShowGroupMessages.this,"JG");


                if(storedJG.length() > 4) {

                    StaticVar.JG = new JSONArray(storedJG);

                }else
                {
                    StaticVar.JG = new JSONArray();
                }

                StaticVar.JG.put(new JSONObject(pojoInJson));
                StaticVar.saveStr(ShowGroupMessages.this,"JG", StaticVar.JG.toString());
            } catch (JSONException e) {
                Log.e("Lily", Log.getStackTraceString(e));
            }



        } catch (Exception e1) {
            Log.e("Lily", Log.getStackTraceString(e1));
        }
    }

}
