/*
 * Uploads like UploadFile, after mapping a path given under /sdcard to the device's external
 * storage directory.
 */
package net.weldabex;

import android.os.Environment;

/**
 * Uploads a file picked from external storage; the same request as UploadFile. The path given
 * starts at /sdcard, the external storage directory.
 */
public class UploadFileSD extends UploadFile {
	public UploadFileSD(String url, String filePath, String fileName, String phone, ConnectionResult listener, String tag) {
		// Only a leading "/sdcard" is replaced: "/sdcard/a.jpg" becomes the storage directory plus
		// "/a.jpg", and other paths pass unchanged.
		super(url, filePath.replaceFirst("^/sdcard", Environment.getExternalStorageDirectory().getPath()), fileName, phone, listener, tag);
	}
}
