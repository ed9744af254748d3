package net.weldabex;

/**
 * Uploads a file picked from external storage; the same request as UploadFile.
 */
public class UploadFileSD extends UploadFile {
	public UploadFileSD(String url, String filePath, String fileName, String phone, ConnectionResult listener, String tag) {
		super(url, filePath, fileName, phone, listener, tag);
	}
}
