/*
 * Callback for returning a server response with its request type, and for delivering an image.
 */
package net.weldabex;

import android.widget.ImageView;

public interface ConnectionResult {
	void processResult(String ServerResponse,String requestType);
	void setImage(ImageView img,String filename);
}
