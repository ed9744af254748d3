/*
 * Fullscreen screen where the user types a message and a country code; the send button's listener
 * gets this activity, the two fields and the button. getLocation returns the last known fix with
 * the smallest accuracy radius across all location providers. processResult is the
 * ConnectionResult callback, reached from a worker thread; it hands a runnable to the UI thread
 * and closes the screen.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.List;

import unnamed.BroadcastClickListener;
import unnamed.BroadcastNoOpRunnable;

public class Broadcast extends Activity implements ConnectionResult {
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags and requestWindowFeature must run before setContentView, because
        // requesting a feature after content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast);
       
        final Button sendButton = (Button)findViewById(R.id.SendMessage);
        final EditText messageText= (EditText)findViewById(R.id.MessageText);
        final EditText countryCodeField= (EditText)findViewById(R.id.CountryCode);
       
        
        OnClickListener sendClickListener = new BroadcastClickListener(this,messageText,countryCodeField,sendButton);
		sendButton.setOnClickListener(sendClickListener);
        
    }
    
    /**
     * Compares the cached last fix of every provider, enabled or not, and keeps the one with the
     * smallest accuracy radius. The strict < keeps the first on a tie, so gps at 30 and network at
     * 500 gives gps. Returns null when no provider has a fix.
     */
    private Location getMostAccurateLocation() {
    	LocationManager locationManager;
    	locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);  
    	Location bestLocation = null;
    	List<String> providers= locationManager.getAllProviders();
    	float bestAccuracy = Float.MAX_VALUE; 
    	for (String provider : providers) {
    		Location lastKnown = locationManager.getLastKnownLocation(provider);
    		if (lastKnown != null) {
    			float accuracy = lastKnown.getAccuracy();
    			if (accuracy < bestAccuracy) {
    				bestLocation = lastKnown;
    				bestAccuracy = accuracy;
    		}
    	}
    }
    	
    return bestLocation;
    }
    
    public Location getLocation() {
        Location location = getMostAccurateLocation();
        int i=0;
        // Makes up to 100 more calls with no pause, stopping at the first non-null fix; the result
        // can still be null.
        while(i<100) {	
        location = getMostAccurateLocation();
        if ( location !=null) {
        	break;
        }
        i++;
        }
       	
       	// Any exception from reading the coordinates, including one from a null fix, is only
       	// logged, and the location is returned unchanged.
       	try {
		    	location.getLatitude();
		    	location.getLongitude();
		        
		       	
		        } catch(Exception e) {Log.e("Lily",Log.getStackTraceString(e));} 
        
        return location;
    }
    
	
			
		
	public void processResult(String ServerResponse,String requestType){
		
		runOnUiThread(new BroadcastNoOpRunnable(this));
		finish();
	}
	public void setImage(ImageView img,String filename) {
		
	}

}
