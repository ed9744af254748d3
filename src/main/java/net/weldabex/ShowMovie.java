/*
 * Plays x.mp4 from the root of external storage in a 550 by 550 pixel VideoView. The view is added
 * to a RelativeLayout from the layout, with a MediaController anchored to it for playback
 * controls.
 */
package net.weldabex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import unnamed.MoviePreparedListener;

public class ShowMovie extends Activity {

	public VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlayoiutsvideo);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.sfdf22);
		videoView = new VideoView(this);
		File storageRoot = Environment.getExternalStorageDirectory();
		videoView.setVideoURI(Uri.fromFile(new File(storageRoot, "x.mp4")));

		MediaController m = new MediaController(this);
		m.setAnchorView(videoView);
		videoView.setMediaController(m);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(550,
				550);
		videoView.setLayoutParams(lp);
		relativeLayout.addView(videoView);
		// The listener is given this activity and is called once the video is ready to play.
		videoView.setOnPreparedListener(new MoviePreparedListener(this));

	}

}
