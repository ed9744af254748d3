/*
 * Helpers shared by the tests. startServer launches the server process once per JVM, or reuses one
 * already listening, and sends its output to target/server.log. logMark records how much of that
 * log earlier tests produced, so serverLog shows only the current test's lines. await runs
 * main-looper tasks while polling a condition, which is how post and upload wait for the Reply
 * that Async and UploadFile fill. texts and find walk a view tree for what a screen shows, and
 * reset clears app statics between tests.
 */
package net.weldabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What the tests share: the stand-in server of stubs/server, started once for the run at the
 * address that stubs/hosts gives the app's host names, waiting for the server's replies, asking
 * the server like the app does and reading what it printed, and the texts a screen shows.
 */
public class TestSupport {
	/**
	 * Set only when this JVM launched the server; the shutdown hook destroys it.
	 */
	static Process server;
	/**
	 * The count of log characters to skip, advanced by reset.
	 */
	static int logMark;

	/** A ConnectionResult that keeps the reply. */
	static class Reply implements ConnectionResult {
		/**
		 * volatile so a reply written on another thread is seen by await's polling.
		 */
		volatile String text;

		public void processResult(String reply, String tag) {
			text = reply;
		}

		public void setImage(ImageView img, String file) {
		}
	}

	/**
	 * Starts stubs/server/ChatServer.java unless a server answers already. The server makes the key
	 * this JVM trusts at its first start, so it runs before the JVM's first HTTPS request.
	 */
	public static synchronized void startServer() throws Exception {
		// The address is the first whitespace-separated token of the hosts file, which the JDK's
		// jdk.net.hosts.file property can point elsewhere.
		String address = Files.readString(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))
				.trim().split("\\s+")[0];
		// If something already listens on port 443 it is reused, and server stays null.
		if (answers(address))
			return;
		File log = new File("target/server.log");
		// The current JDK runs the server source file directly, on port 443 at that address.
		// Output is appended to the log that serverLog reads.
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/ChatServer.java", "443", address).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		// It polls up to 600 × 100 ms, about 60 s, since the first start also has to generate the
		// key.
		for (int i = 0; i < 600 && !answers(address); i++)
			Thread.sleep(100);
		assertTrue("the stand-in server did not start (target/server.log)", answers(address));
	}

	/**
	 * A TCP connect with a 500 ms timeout; any exception counts as not answering.
	 */
	static boolean answers(String address) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, 443), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper's tasks until done holds; fails after 30 s. */
	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 600 rounds of 50 ms, about 30 s. Each round first runs tasks posted to the main
		// looper, so callbacks sent back from background threads get run.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Posts fields kv (name, value, ...) to url through the app's Async and gives the server's reply. */
	static String post(String url, String... kv) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Fields go in pairs, so an odd-length kv throws on the missing value.
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		Reply reply = new Reply();
		// Nothing else is called on the Async, so its constructor must send the request; the reply
		// arrives through Reply.
		new Async(reply, p, "test", url);
		await(url, () -> reply.text != null);
		return reply.text;
	}

	/** Uploads a file holding content to the server under name, as the app's UploadFile does. */
	static void upload(String name, String content, String phone) throws Exception {
		// name becomes the temp file's suffix.
		File f = File.createTempFile("upload", name);
		Files.writeString(f.toPath(), content);
		Reply r = new Reply();
		new UploadFile("https://chat-server.example/php/uploadfile.php", f.getPath(), name, phone, r, "up");
		await("upload of " + name, () -> r.text != null);
	}

	/** What the server printed (target/server.log) since this test began. */
	static String serverLog() {
		try {
			// Missing log (nothing printed yet) gives "".
			return Files.readString(Path.of("target/server.log")).substring(logMark);
		} catch (IOException e) {
			return "";
		}
	}

	/** The texts (and hints) of the visible TextViews in v, each followed by '|'. */
	static String texts(View v) {
		// Views that are INVISIBLE or GONE are skipped together with everything under them.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Subclasses such as EditText and Button count as TextViews; nothing under a TextView is
		// visited.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			return t.getText() + (t.getHint() == null ? "" : " (hint: " + t.getHint() + ")") + "|";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The TextView in v that shows text, null when none does. */
	static View find(View v, String text) {
		// Depth-first, checking a view before its children; the first exact text match stops the
		// search.
		View found = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? v : null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/** Forgets the state a previous test left in the app's statics, and what the server printed before. */
	public static void reset() {
		// The mark moves to the log's current end. For example, mark 100 and log length 250 give
		// serverLog 150 characters, so the mark becomes 250.
		logMark += serverLog().length();
		StaticVar.JA = null;
		StaticVar.JG = null;
		StaticVar.JR = null;
		StaticVar.ListSorted = null;
		StaticVar.ListSortedTemp = null;
		CustomizedListView.total = 0;
		// Cancelling the timer a previous test started stops its tasks from running into this one.
		if (CustomizedListView.timer2 != null)
			CustomizedListView.timer2.cancel();
		GCMIntentService.currentIntent = null;
	}
}
