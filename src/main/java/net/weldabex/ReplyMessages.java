/*
 * Shows a full-screen, title-less screen that lists message records as one block of text in a text
 * box the user cannot edit, with two buttons under it. onCreate builds the text box and the
 * buttons in code and adds them to a layout taken from the replymessages resource. The view ids 1,
 * 2 and 3 let the RelativeLayout rules stack the three views top to bottom. The text comes from
 * the shared StaticVar.JR entries, and the enclosing scroll view is then moved to the bottom by a
 * posted runnable. The exit and reset actions are handed to listener objects that receive this
 * activity.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import unnamed.ClearMessagesListener;
import unnamed.ScrollToBottomRunnable;
import unnamed.OpenGroupListViewListener;

public class ReplyMessages extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both window settings come before setContentView, because Android throws if a window
		// feature is requested after content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.replymessages);
					
		Intent intent = GCMIntentService.currentIntent;
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.replyRelativeLayoutId);
		RelativeLayout.LayoutParams params =
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The box is made multi-line so long text wraps, and disabled and unfocusable so it works
		// only as a display.
		EditText et = new EditText(getBaseContext());
		
    	params.setMargins(0, 0, 0, 0);
    	et.setSingleLine(false);
    	et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	et.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    	et.setEnabled(false);
    	et.setFocusable(false);
    	et.setTextColor(Color.BLACK);
    	et.setBackgroundColor(Color.parseColor("#00ff00"));
    	et.setText("ok");
    	layout.addView(et, params);
    	// Id 1 is the anchor that the Exit button's BELOW rule points to; layout runs after
    	// onCreate, so setting the id here still takes effect.
    	et.setId(1);

	 	// Each entry adds a header line "receiver   sender", or just the sender when the receiver
	 	// is the text "null", then a "date time" line, then the message body. Every entry except
	 	// the last also gets a blank line after its body, so the text has no trailing newline. For
	 	// example, two entries give "R   S\nD T\nM1\n\nS\nD T\nM2". If an entry throws, the error
	 	// is logged, the parts already appended stay, and the loop moves on to the next entry.
	 	String value = "";
	 	for (int i = 0; i<StaticVar.JR.length(); i++)
	 	{
		 	try
		 	{
		 		if (!StaticVar.JR.getJSONObject(i).getString("receiver").equalsIgnoreCase("null")){
		 			value += StaticVar.JR.getJSONObject(i).getString("receiver") + "   " ;
		 			value += StaticVar.JR.getJSONObject(i).getString("sender") + "\n" ;
		 		}
		 		else value += StaticVar.JR.getJSONObject(i).getString("sender") + "\n" ;
		 		
		 		value += StaticVar.JR.getJSONObject(i).getString("messagedate") + " " + StaticVar.JR.getJSONObject(i).getString("messagetime") + "\n";
		 		if (i<StaticVar.JR.length()-1){
			        value += StaticVar.JR.getJSONObject(i).getString("messagevalue") + "\n" ;
			        value += "\n";
		 		}
		 		else value += StaticVar.JR.getJSONObject(i).getString("messagevalue");
		 	} catch (Exception e) {
		 		Log.e("Lily", Log.getStackTraceString(e));
		 	}
	 	}
	 	et.setText(value);
	 	
    	
    	RelativeLayout.LayoutParams paramsButton =
		        new RelativeLayout.LayoutParams(
		        		                          RelativeLayout.LayoutParams.WRAP_CONTENT,
		        		                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	Button exitButton = new Button(this);
    	exitButton.setText("Exit");
    	exitButton.setTextColor(Color.WHITE);
        exitButton.getBackground().setAlpha(0);
        exitButton.setId(2);
    	// Puts Exit centred below the text box (id 1) with a 30 px top gap, since setMargins takes
    	// pixels.
    	paramsButton.addRule(RelativeLayout.BELOW, 1);
    	paramsButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	paramsButton.setMargins(0, 30, 0, 0);
    	layout.addView(exitButton, paramsButton);
    	
    	
    	paramsButton =
		        new RelativeLayout.LayoutParams(
		        		                          RelativeLayout.LayoutParams.WRAP_CONTENT,
		        		                          RelativeLayout.LayoutParams.WRAP_CONTENT);
    	
    	Button clearButton = new Button(this);
    	clearButton.setText("Reset data");
    	clearButton.setTextColor(Color.WHITE);
    	clearButton.getBackground().setAlpha(0);
    	clearButton.setId(3);
    	// The reset button hangs below Exit through Exit's id 2, which completes the vertical
    	// chain.
    	paramsButton.addRule(RelativeLayout.BELOW, 2);
    	paramsButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	paramsButton.setMargins(0, 0, 0, 0);
    	clearButton.setOnClickListener(new ClearMessagesListener(this));
    	layout.addView(clearButton, paramsButton);
    	
    	ScrollView scrollview = (ScrollView)findViewById(R.id.replyScrollviewId);
    	// Posting defers the scroll until after layout, when the scroll view knows the height of
    	// its content.
    	scrollview.post(new ScrollToBottomRunnable(this,scrollview));
    	
    	exitButton.setOnClickListener(new OpenGroupListViewListener(this));
	
	}
}
