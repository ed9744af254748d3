/*
 * Sends one multipart/form-data POST on a worker thread started by the constructor. The body holds
 * two text parts and then the file's bytes, after which the reply text is handed to the listener.
 * The listener is called on the worker thread, so it must move any UI work to the UI thread
 * itself.
 */
package net.weldabex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts the file at filePath to url as multipart/form-data on its own thread: the text parts
 * "filename" and "phone", then the file as "uploaded_file". The server's reply goes to
 * listener.processResult(reply, tag). HTTPS keeps the platform's certificate and host name
 * checks, as Conn does.
 */
public class UploadFile implements Runnable {
	String url, filePath, fileName, phone, tag;
	ConnectionResult listener;
	/**
	 * The thread starts inside the constructor after all fields are set, so creating the object
	 * starts the upload.
	 */
	private Thread worker;

	public UploadFile(String url, String filePath, String fileName, String phone, ConnectionResult listener, String tag) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.phone = phone;
		this.listener = listener;
		this.tag = tag;
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public void run() {
		// The boundary comes from the clock, so it changes per request; it must not occur inside
		// the file's bytes.
		String boundary = "FormBoundary" + System.currentTimeMillis();
		try {
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(2000000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// The header's boundary has to match the delimiters written into the body.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream os = connection.getOutputStream();
			// Each part opens with "--" plus the boundary, its headers and a blank line; the file
			// part's blank line is followed directly by the raw file bytes.
			os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"filename\"\r\n\r\n" + fileName + "\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"phone\"\r\n\r\n" + phone + "\r\n"
					+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(filePath);
			Utils.CopyStream(in, os);
			in.close();
			// The CRLF ends the file part and "--boundary--" closes the whole body.
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			os.close();

			StringBuilder reply = new StringBuilder();
			// Lines are joined without separators, so a reply of several lines reaches the
			// listener as one string.
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line = rd.readLine(); line != null; line = rd.readLine())
				reply.append(line);
			rd.close();
			listener.processResult(reply.toString(), tag);
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
	}
}
