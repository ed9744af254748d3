/*
 * Fetches a named file over HTTPS into a FileCache folder on external storage, on a thread the
 * constructor starts at once. run picks one of three paths: show the cached copy when the file
 * exists or its name is marked saved, show a default image when the name is empty or "null", or
 * download through downloadFile with retries. After a successful download it marks the name saved
 * in StaticVar, posts a FileImageThread to the activity's UI thread when an activity was given,
 * and reports resultTag to the listener when one was given. Callers in the package can join worker
 * to wait for all of this.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import unnamed.DrawableSetterThread;
import unnamed.DefaultImageThread;
import unnamed.FileImageThread;

public class FileDowload implements Runnable {
	Activity activity;
	Context context;
	ConnectionResult resultListener;
	public ImageView imageView;
	public String FilePath;
	String fileName, url;
	String resultTag = null;
	final int placeholderResId = 2130837591;
	Thread worker;

	/**
	 * Every field run reads is assigned before worker.start(), so the new thread sees them; an
	 * assignment moved below the start would race with run.
	 */
	public FileDowload(String fileUrl, String filename, Context con, ImageView imgview, ConnectionResult listener, Activity actcaller, String pagename) {
		this.url = fileUrl;
		this.activity = actcaller;
		this.resultListener = listener;
		this.fileName = filename;
		this.resultTag = pagename;
		this.context = con;
		this.imageView = imgview;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Returns 1 when the file is in place, whether just written or already present, and 0 on any
	 * exception or on a name outside the cache folder; run retries until it gets 1. FilePath is
	 * set only when this call writes the file.
	 */
	int downloadFile(String sUrl, String fileName) {
		try {
			URL url = new URL(sUrl);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(2000000);
			urlConnection.setInstanceFollowRedirects(true);
			InputStream inputStream = urlConnection.getInputStream();

			File fileDir = new File(Environment.getExternalStorageDirectory() + "/FileCache");
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}

			File targetFile = new File(fileDir, fileName);
			if (!isInsideDirectory(fileDir, targetFile)) {
				return 0;
			}
			if (targetFile.exists()) {
				return 1;
			} else {
				OutputStream outStream = new FileOutputStream(targetFile);
				try {
					Utils.CopyStream(inputStream, outStream);
				} catch (IOException e) {
					// A broken copy leaves no partial file for a later call to take as cached.
					outStream.close();
					targetFile.delete();
					return 0;
				}
				outStream.close();
				this.FilePath = targetFile.getAbsolutePath();
				return 1;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; e.g. with the
	 * folder at /sdcard/FileCache, the name "../x" gives /sdcard/x, which lacks the prefix
	 * /sdcard/FileCache/ and is rejected. The appended separator keeps a sibling such as
	 * FileCacheX out, and the folder itself fails too. An IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File target) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void run() {
		int download_complete = 0;
		File fileDir = new File(Environment.getExternalStorageDirectory() + "/FileCache");
		boolean saved = StaticVar.getStr(this.context, this.fileName).equalsIgnoreCase("saved");
		File file = new File(fileDir, fileName);
		// An empty name is let past this check because it resolves to the folder itself and would
		// fail; it reaches the default-image branch instead.
		if (fileName.length() > 0 && !isInsideDirectory(fileDir, file)) {
			return;
		}
		if ((fileName.length() > 0 & file.exists()) | saved) {
			// Load the cached image from external storage
			Drawable cachedImage = Drawable.createFromPath(file.getAbsolutePath());
			DrawableSetterThread draw = new DrawableSetterThread(this, cachedImage);
			if (this.activity != null) {
				activity.runOnUiThread(draw);
			}
		} else {
			if ((fileName.length() == 0) | fileName.equalsIgnoreCase("null")) {
				DefaultImageThread defaultimg = new DefaultImageThread(this);
				if (this.activity != null) {
					activity.runOnUiThread(defaultimg);
				}
			} else {
				// Retry the download a second apart, up to 10 attempts; when all fail, nothing is shown
				// or stored
				int attempts = 0;
				do {
					if (download_complete == 1) {
						return;
					}
					// attempts is compared before it is incremented: pass 1 downloads at once,
					// passes 2 to 10 sleep a second first, and pass 11 returns, so downloadFile
					// runs at most 10 times.
					if (attempts++ == 10) {
						return;
					}
					if (attempts > 1) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							Log.e("Lily", Log.getStackTraceString(e));
						}
					}
					download_complete = downloadFile(url, fileName);
				} while (download_complete != 1);
				FileImageThread fileImage = new FileImageThread(this);
				if (this.activity != null) {
					activity.runOnUiThread(fileImage);
				}
				StaticVar.saveStr(context, fileName, "saved");
				// processResult runs on this worker thread, which is why GCMIntentService can join
				// the worker and rely on the record being stored by then.
				if (resultTag != null) {
					this.resultListener.processResult("", resultTag);
				}
			}
		}
	}
}
