package net.weldabex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in server of stubs/server, started once for the run at the
 * address that stubs/hosts gives the app's host names, and waiting for the server's replies.
 */
public class TestSupport {
	static Process server;

	/** Starts stubs/server/ChatServer.java unless a server answers already. */
	public static synchronized void startServer() throws Exception {
		String address = Files.readString(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))
				.trim().split("\\s+")[0];
		if (answers(address))
			return;
		File log = new File("target/server.log");
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/ChatServer.java", "443", address).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 600 && !answers(address); i++)
			Thread.sleep(100);
		assertTrue("the stand-in server did not start (target/server.log)", answers(address));
	}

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
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Forgets the state a previous test left in the app's statics. */
	public static void reset() {
		StaticVar.JA = null;
		StaticVar.JG = null;
		StaticVar.JR = null;
		StaticVar.ListSorted = null;
		StaticVar.ListSortedTemp = null;
		CustomizedListView.total = 0;
		if (CustomizedListView.timer2 != null)
			CustomizedListView.timer2.cancel();
		GCMIntentService.currentIntent = null;
	}
}
