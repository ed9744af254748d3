/*
 * Shows a received message and lets the user answer it, reading the sender, name, text and photo
 * name from the intent held in GCMIntentService.currentIntent. The image, read-only message box,
 * reply box and button are built in code and stacked in the layout with RelativeLayout.BELOW rules
 * on ids 1, 2 and 3, so each id must be set on its view. The photo is fetched through FileDowload
 * with this activity as its listener, the reply button's listener gets the reply box and the
 * intent, and any server result closes the screen.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import unnamed.ReplyClickListener;

public class BroadcastReply extends Activity implements ConnectionResult {
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	       setContentView(R.layout.broadcast_reply);
	        
	        // Uses the intent stored in a static field rather than the one that launched this
	        // activity.
	        Intent intent = GCMIntentService.currentIntent;
	       
	        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.brodcastreply_layout); 
	           RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
	                   LayoutParams.MATCH_PARENT,
	                   LayoutParams.WRAP_CONTENT
	                   );
	          
	           ImageView image = new ImageView(this.getBaseContext());
	           imageParams.setMargins(0,0,0,0);
	           image.setScaleType(ScaleType.FIT_CENTER);
	           image.setAdjustViewBounds(true);
			
	          
	           // Id 1 is the anchor for the message box's BELOW rule.
	           image.setId(1);
	           // The photo extra serves both as the path under the images URL and as the file
	           // name.
	           new FileDowload("https://server.messenger.example/images/"+intent.getStringExtra("photo"),intent.getStringExtra("photo"),this,image,null,this,"");
	           
	           relativeLayout.addView(image,imageParams);

	       RelativeLayout.LayoutParams receivedParams = new RelativeLayout.LayoutParams(
	                   LayoutParams.MATCH_PARENT,
	                   LayoutParams.WRAP_CONTENT
	                   );
	            EditText receivedText = new EditText(this.getBaseContext());
	            receivedParams.addRule(RelativeLayout.BELOW,1);
	            receivedParams.setMargins(0,0,0,0);
	            receivedText.setSingleLine(false);
	            receivedText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	            receivedText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
	            // Disabled and unfocusable, so the received message can only be read.
	            receivedText.setEnabled(false);
	            receivedText.setFocusable(false);
	            receivedText.setTextColor(Color.BLACK);
	            receivedText.setBackgroundColor(Color.parseColor("#00FF00"));
	            // When sendername is the literal text null, in any case, only the sender is shown.
	            // Otherwise it is the name, three spaces, then the sender, so A and 123 give "A
	            // 123", followed by a newline and the message.
	            String senderLabel=( intent.getStringExtra("sendername").equalsIgnoreCase("null") ? intent.getStringExtra("sender") : intent.getStringExtra("sendername")+"   "+intent.getStringExtra("sender"));
	            receivedText.setText(senderLabel+"\n"+intent.getStringExtra("messagevalue"));
	            
	            relativeLayout.addView(receivedText,receivedParams);
	            // Set after addView but before the layout pass, so the BELOW rule on id 2 still
	            // resolves.
	            receivedText.setId(2);

	         RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
	                   LayoutParams.MATCH_PARENT,
	                   LayoutParams.WRAP_CONTENT
	                   );
	            EditText message = new EditText(this.getBaseContext());
	            messageParams.addRule(RelativeLayout.BELOW,2);
	            messageParams.setMargins(0,30,0,0);
	            message.setSingleLine(false);
	            message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	            message.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
	            message.setEnabled(true);
	            message.setFocusable(true);
	            message.setTextColor(Color.BLACK);
	            message.setBackgroundColor(Color.WHITE);
	            
	      
	            
	            relativeLayout.addView(message,messageParams);
	            message.setId(3);
	         
	            
	            final  Button btn = new Button(this);
	            OnClickListener replyClickListener = new ReplyClickListener(this,message,intent,btn);
	           btn.setOnClickListener(replyClickListener);
	           btn.setText("Reply message");
	           btn.setTextColor(Color.WHITE);
	           // Background alpha 0 makes the button transparent, leaving white text over the
	           // layout behind it.
	           btn.getBackground().setAlpha(0);
	           
	           // This is the same layout as relativeLayout, looked up again by the same id.
	           RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.brodcastreply_layout);
	          
	          
	           RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                   LayoutParams.WRAP_CONTENT,
	                   LayoutParams.WRAP_CONTENT);
	          
	           params.addRule(RelativeLayout.BELOW,3);
	           params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	           params.setMargins(0, 30, 0, 0);
	           rLayout.addView(btn,params);
	        
	           
	           
	           // Clearing focus and forcing the soft keyboard hidden keeps the keyboard closed
	           // until the user taps the reply box.
	           rLayout.clearFocus();
	    		
	    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	 
	 /**
	  * super.onBackPressed already finishes this activity. SINGLE_TOP then reuses
	  * CustomizedListView if it is on top of the stack instead of creating a new one.
	  */
	 public void onBackPressed() {
		 super.onBackPressed();
		 Intent goingback=new Intent(this, CustomizedListView.class);
		 goingback.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 startActivity(goingback);
		 finish();
	 }
	 
	 /**
	  * Closes the screen for any response, whatever its type.
	  */
	 public void processResult(String ServerResponse,String requestType) {
		finish();
	 }
	 /**
	  * Empty; present only to satisfy ConnectionResult.
	  */
	 public void setImage(ImageView img,String filename) {
			
		}

}
