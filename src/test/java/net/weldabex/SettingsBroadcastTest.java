/*
 * Tests the settings screen's toggles and profile save, then a broadcast that one number sends,
 * another answers and the first clears, and finally the distance rule that decides whether a
 * broadcast push notifies. Both phones live in one app, so the test rewrites the stored
 * "myphonenumber" before acting as the other one. Requests reach the server started by
 * TestSupport. pushTo reads back the pushes the server printed, and PushTest.deliver hands them to
 * the app. setUp resets shared statics and the log mark, and fixes a device location so the
 * distance checks have a point to measure from.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8: settings and profile, broadcasts and their replies. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBroadcastTest {
	/**
	 * Both numbers begin with the "+4414" code the broadcast test types, so the server's prefix
	 * match reaches BOB; it skips the sender ANN.
	 */
	static final String ANN = "+441400000001", BOB = "+441400000002";
	Context app;

	@Before
	public void setUp() {
		// Must come first: it moves the log mark past earlier tests' pushes and clears statics a
		// previous test left.
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// where the device is (no location provider has a fix here)
		BackgroundService.Staticlocation = new Location("gps");
		// Latitude 51.5, longitude -0.1 is the point every origin in broadcastDistanceRule is
		// measured against.
		BackgroundService.Staticlocation.setLatitude(51.5);
		BackgroundService.Staticlocation.setLongitude(-0.1);
	}

	/** The extras of the push the server printed for phone, in a line holding text. */
	static JSONObject pushTo(String phone, String text) throws Exception {
		// A one-element array lets the lambda hand back the line, since a captured local must stay
		// effectively final.
		String[] line = new String[1];
		// The server writes its log from another process, so the test keeps polling (up to 30 s)
		// until the line appears.
		TestSupport.await("push to " + phone, () -> {
			// The whole log since the mark is rescanned on every poll, and the last matching line
			// wins.
			for (String l : TestSupport.serverLog().split("\n"))
				if (l.startsWith("PUSH to " + phone + " ") && l.contains(text))
					line[0] = l;
			return line[0] != null;
		});
		// A push line reads "PUSH to <phone> regid=<id> {...}", so cutting at the first '{' leaves
		// just the extras object.
		return new JSONObject(line[0].substring(line[0].indexOf('{')));
	}

	@Test
	public void settingsToggleAndProfile() throws Exception {
		TestSupport.startServer();
		// The number is stored before the screen is built; the saved profile's phonenumber is
		// asserted to be this value.
		StaticVar.saveStr(app, "myphonenumber", ANN);
		// turning the device recreates the screen and opens nothing over it
		SaveSettings screen = Robolectric.buildActivity(SaveSettings.class).setup().recreate().get();
		// recreate() acts like a configuration change; afterwards no other activity may have been
		// started.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Each toggle is clicked once here, and sound alert is clicked again below. The assertion
		// expects one click to give "yes" and the second to give "no", hence "yes yes no".
		for (int id : new int[] {R.id.settingsToggleBroadcastId, R.id.settingsToggleUnknownSenderId,
				R.id.settingsToggleSoundAlertId})
			screen.findViewById(id).performClick();
		screen.findViewById(R.id.settingsToggleSoundAlertId).performClick();
		assertEquals("yes yes no", StaticVar.getStr(app, "broadcast_enabled") + " "
				+ StaticVar.getStr(app, "message_fromnoncontact") + " " + StaticVar.getStr(app, "enablesoundalert"));

		screen.nameField.setText("Ann");
		screen.emailField.setText("ann@example.org");
		screen.saveButton.performClick();
		// Saving ends with the screen finishing, so that is the signal the profile has been
		// stored.
		TestSupport.await("saved", screen::isFinishing);
		JSONObject profile = new JSONObject(StaticVar.getStr(app, "profile"));
		assertEquals(ANN + " Ann ann@example.org", profile.getString("phonenumber") + " "
				+ profile.getString("contactname") + " " + profile.getString("email"));
	}

	@Test
	public void broadcastReceivedAnsweredAndRepliesCleared() throws Exception {
		TestSupport.startServer();
		// The nanoTime text makes every message unique, so pushTo cannot match a line from another
		// broadcast.
		String nonce = "" + System.nanoTime();
		// Both numbers are registered with a regid; the server's broadcast skips users that have
		// none.
		for (String phone : new String[] {ANN, BOB})
			TestSupport.post("https://chat-server.example/php/saveregid.php", "phone", phone, "regid", "reg" + phone);
		// Ann broadcasts
		StaticVar.saveStr(app, "myphonenumber", ANN);
		Activity broadcast = Robolectric.buildActivity(Broadcast.class).setup().get();
		((EditText) broadcast.findViewById(R.id.MessageText)).setText("anyone? " + nonce);
		((EditText) broadcast.findViewById(R.id.CountryCode)).setText("+4414");
		broadcast.findViewById(R.id.SendMessage).performClick();
		TestSupport.await("broadcast sent", broadcast::isFinishing);

		// Bob, near Ann, receives it and answers
		StaticVar.saveStr(app, "myphonenumber", BOB);
		// Without "yes" the app shows no broadcast notification; the last check of
		// broadcastDistanceRule relies on this.
		StaticVar.saveStr(app, "broadcast_enabled", "yes");
		PushTest.deliver(pushTo(BOB, nonce));
		// The intent of the notification opens the reply screen, just as a tap would.
		Intent open = PushTest.notified(10, BroadcastReply.class);
		BroadcastReply reply = Robolectric.buildActivity(BroadcastReply.class, open).setup().get();
		// Ids 2 and 3 are plain integers, not R ids, so the screen must assign them in code.
		assertTrue(((EditText) reply.findViewById(2)).getText().toString().contains("anyone? " + nonce));
		((EditText) reply.findViewById(3)).setText("me " + nonce);
		// The send button has no R id to look it up by, so every Button child of the layout is
		// clicked.
		ViewGroup layout = reply.findViewById(R.id.brodcastreply_layout);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof Button)
				layout.getChildAt(i).performClick();
		TestSupport.await("reply sent", reply::isFinishing);

		// Ann gets the reply, sees it, clears it
		StaticVar.saveStr(app, "myphonenumber", ANN);
		PushTest.deliver(pushTo(ANN, "me " + nonce));
		open = PushTest.notified(11, ReplyMessages.class);
		ReplyMessages replies = Robolectric.buildActivity(ReplyMessages.class, open).setup().get();
		EditText shown = replies.findViewById(1);
		// The expected text is the replier's number, a newline, then the answer, e.g. BOB + "\n" +
		// "me 123".
		assertTrue(shown.getText().toString(), shown.getText().toString().startsWith(BOB + "\n")
				&& shown.getText().toString().endsWith("me " + nonce));
		replies.findViewById(3).performClick();
		// Clearing must store "JR" as "[]" and empty the field, which together make "[] ".
		assertEquals("[] ", StaticVar.getStr(app, "JR") + " " + shown.getText());
	}

	/** A broadcast notifies only where the device is nearer than "dis" km, north-south or east-west. */
	@Test
	public void broadcastDistanceRule() throws Exception {
		StaticVar.saveStr(app, "broadcast_enabled", "yes");
		double[][] origins = {{51.8, -0.1}, {52.0, -0.1}, {51.5, 0.5}, {51.5, 0.7}}; // 33, 56, 41, 55 km
		String seen = "";
		// Every push carries "dis" 50. Only the origins at 33 and 41 km fall inside it, so the
		// result is "yes no yes no ".
		for (double[] o : origins) {
			PushTest.deliver("messagetype", "broadcast", "sender", ANN, "sendername", "null", "photo", "null",
					"messagevalue", "hi", "lat", "" + o[0], "lon", "" + o[1], "dis", "50");
			seen += (shadowOf(PushTest.notifications()).size() == 0 ? "no" : "yes") + " ";
			// Cancelling after each push makes the next count start from zero.
			PushTest.notifications().cancelAll();
		}
		assertEquals("yes no yes no ", seen);
		StaticVar.saveStr(app, "broadcast_enabled", "no");
		// This origin is the device's own location, so only the "no" setting can keep the
		// notification away.
		PushTest.deliver("messagetype", "broadcast", "sender", ANN, "sendername", "null", "photo", "null",
				"messagevalue", "hi", "lat", "51.5", "lon", "-0.1", "dis", "50");
		assertEquals(0, shadowOf(PushTest.notifications()).size());
	}
}
