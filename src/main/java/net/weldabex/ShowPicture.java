/*
 * Shows one picture from external storage full screen; the file name comes from the static
 * ShowMessagesEmoticon.selectedpicture.
 */
package net.weldabex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the chat's selected picture (a file in FileCache on external storage) full screen.
 */
public class ShowPicture extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Title and full-screen settings are applied before setContentView, since window features
		// must be set before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_picture);
		ImageView picture = (ImageView) findViewById(R.id.showpicture_view);
		// When the file is missing or cannot be decoded, createFromPath returns null and the view
		// stays empty.
		picture.setImageDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory()
				+ "/FileCache/" + ShowMessagesEmoticon.selectedpicture));
	}
}
