/*
 * Robolectric tests for the movie screen, the location service, the crash-catching application,
 * and the retry and cache rules of Conn and FileDowload. Network tests use TestSupport's server,
 * whose request log lets a test count how often a path was fetched. The retry tests sleep in real
 * time rather than advancing the Robolectric clock.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.CrashHandler;

/** Job 10 (ShowMovie, BackgroundService, CrashApplication), and the rules of Conn and FileDowload. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	Context app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// Staticlocation is static, so a value left by an earlier test would make the first
		// latitude check pass for the wrong reason.
		BackgroundService.Staticlocation = null;
	}

	@Test
	public void showMoviePlaysXmp4() {
		ShowMovie screen = Robolectric.buildActivity(ShowMovie.class).setup().get();
		ShadowVideoView video = shadowOf(screen.videoView);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "x.mp4")).toString(),
				video.getVideoURIString());
		// Robolectric prepares no media, so the prepared callback is fired by hand; the START
		// state then shows that playback begins in that callback.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	static Location at(double lat, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-0.1);
		l.setTime(time);
		return l;
	}

	@Test
	public void backgroundServiceKeepsLastLocation() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The last-known fix must exist before create, because the first check expects the service
		// to hold it (latitude 51) right after start.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(51.0, 1000));
		Robolectric.buildService(BackgroundService.class).create();
		assertEquals(51.0, BackgroundService.Staticlocation.getLatitude(), 0);
		// Idling the main looper lets the callback for the new fix run before the latitude is
		// checked again.
		shadowOf(lm).simulateLocation(at(52.0, 2000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(52.0, BackgroundService.Staticlocation.getLatitude(), 0);
	}

	@Test
	public void crashApplicationLogsAndLoopsOn() throws Exception {
		// The default handler is global to the JVM; it is saved here and restored in finally so
		// that later tests don't inherit CrashHandler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Looper[] looper = new Looper[1];
		// onCreate gets a thread of its own with a prepared looper because it enters a loop that
		// never returns and would otherwise block the test thread.
		Thread main = new Thread(() -> {
			Looper.prepare();
			looper[0] = Looper.myLooper();
			new CrashApplication().onCreate();
		});
		main.setDaemon(true);
		main.start();
		try {
			// Polls up to 100 times at 50 ms (5 s in all) until onCreate, running on the other
			// thread, has installed CrashHandler.
			for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++)
				Thread.sleep(50);
			Thread crasher = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "crasher");
			crasher.start();
			crasher.join();
			// The log entry is awaited rather than read at once, because it is written on the
			// looper thread after the crash has been handed over to it.
			for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Lily Messenger").isEmpty(); i++)
				Thread.sleep(50);
			ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Lily Messenger").get(0);
			assertTrue(logged.msg, logged.msg.contains("crasher"));
			assertEquals("boom", logged.throwable.getMessage());
			// Robolectric (not Android) refuses posts to a looper once an exception left loop(): undo that
			((ShadowPausedMessageQueue) Shadow.extract(looper[0].getQueue())).reset();
			CountDownLatch ran = new CountDownLatch(1);
			// A post that runs within 5 s shows that the loop kept taking messages after it logged
			// the crash.
			new Handler(looper[0]).post(ran::countDown);
			assertTrue("the loop went on", ran.await(5, TimeUnit.SECONDS));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			// park the looper thread for good (CrashApplication's loop never returns)
			new Handler(looper[0]).post(() -> {
				while (true)
					LockSupport.park();
			});
		}
	}

	/** Conn: an empty reply ends the read and is asked for again a second apart, until the server answers. */
	@Test
	public void emptyReplyIsAskedForAgainAfterAPause() throws Exception {
		TestSupport.startServer();
		String name = "late" + System.nanoTime() + ".txt";
		// An empty file on the server makes every fetch come back with an empty body.
		TestSupport.upload(name, "", "+441400000300");
		TestSupport.Reply reply = new TestSupport.Reply();
		new Async(reply, new ArrayList<NameValuePair>(), "late", "https://chat-server.example/images/" + name);
		Thread.sleep(2500);
		// Counts request lines for the path. Splitting with limit -1 keeps trailing pieces, so n
		// matches give n+1 pieces, and the trailing space stops a longer path from matching. At
		// one try per second, 2.5 s allows 2 or 3 tries, for example at 0, 1 and 2 s.
		int asked = TestSupport.serverLog().split("/images/" + name + " ", -1).length - 1;
		assertTrue("asked " + asked + " times", asked >= 2 && asked <= 3);
		TestSupport.upload(name, "here now", "+441400000300");
		TestSupport.await("the reply", () -> reply.text != null);
		assertEquals("here now", reply.text);
	}

	/**
	 * FileDowload: names resolving outside FileCache are refused; cached files are used, not fetched;
	 * a failing download is retried a second apart.
	 */
	@Test
	public void fileDowloadPathCheckAndCache() throws Exception {
		TestSupport.startServer();
		String name = "d" + System.nanoTime() + ".png", url = "https://chat-server.example/images/" + name;
		TestSupport.upload(name, "picture", "+441400000300");
		File ext = Environment.getExternalStorageDirectory(), cache = new File(ext, "FileCache");
		// This instance exists only so that downloadFile can be called directly; that method
		// returns 1 when the file is usable and 0 when the name is refused.
		FileDowload fd = new FileDowload("", "", app, null, null, null, null);
		// Both names leave FileCache: one climbs to its parent, and the other reaches a sibling
		// whose name only starts with FileCache, which a plain string-prefix test of the path
		// would let through.
		assertEquals(0, fd.downloadFile(url, "../" + name));
		assertEquals(0, fd.downloadFile(url, "../FileCacheX"));
		assertFalse(new File(ext, name).exists() || new File(ext, "FileCacheX").exists());
		// A file already in the cache counts as done: 1 is returned and its content is still
		// "old", so nothing was downloaded over it.
		Files.writeString(new File(cache, "kept.png").toPath(), "old");
		assertEquals(1, fd.downloadFile(url, "kept.png"));
		assertEquals("old", Files.readString(new File(cache, "kept.png").toPath()));

		// cached: a file in FileCache is shown; a "saved" flag alone takes that branch too; no request
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "here.png"))) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StaticVar.saveStr(app, "gone.png", "saved");
		ImageView here = new ImageView(app), gone = new ImageView(app);
		// gone starts with a drawable, so seeing null below proves that FileDowload cleared it
		// rather than never touching it.
		gone.setImageDrawable(new ColorDrawable(0));
		TestSupport.Reply none = new TestSupport.Reply();
		new FileDowload(url + "x", "here.png", app, here, none, screen, "cached");
		new FileDowload(url + "x", "gone.png", app, gone, none, screen, "cached");
		TestSupport.await("cached pictures shown", () -> here.getDrawable() != null && gone.getDrawable() == null);
		assertNull(none.text);

		// a file the server doesn't have is asked for again a second apart, and nothing is stored
		String missing = "m" + System.nanoTime() + ".png";
		new FileDowload("https://chat-server.example/images/" + missing, missing, app, null, none, null, "missing");
		Thread.sleep(2500);
		int asked = TestSupport.serverLog().split("/images/" + missing + " ", -1).length - 1;
		assertTrue("asked " + asked + " times", asked >= 2 && asked <= 3);
		assertNull(none.text);
		// StaticVar.getStr reports a missing key as the string "null", so this shows that the
		// failed download stored nothing under the name.
		assertEquals("null", StaticVar.getStr(app, missing));
	}
}
