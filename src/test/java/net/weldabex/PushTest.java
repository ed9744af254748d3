/*
 * Hands GCMIntentService the intents GCM would deliver and checks what it stores and notifies. The
 * cases are texts from a contact and from a stranger, pictures that are downloaded before being
 * stored, group texts, and read receipts. deliver turns name, value pairs into string extras on a
 * RECEIVE intent and runs the service's handleIntent directly. notified reads back the intent a
 * posted notification opens. GroupsTest reuses both helpers for group invitations.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: pushes handed to GCMIntentService as GCM delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	static final String ME = "+441400000100", FRIEND = "+441400000101", STRANGER = "+441400000199";
	Context app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		StaticVar.saveStr(app, "myphonenumber", ME);
	}

	/** Hands GCMIntentService the intent GCM would deliver, with extras name, value, ... */
	static void deliver(String... kv) throws Exception {
		// kv must have an even length. A lone trailing name throws ArrayIndexOutOfBoundsException.
		JSONObject extras = new JSONObject();
		for (int k = 0; k < kv.length; k += 2)
			extras.put(kv[k], kv[k + 1]);
		deliver(extras);
	}

	static void deliver(JSONObject extras) {
		// The RECEIVE action plus an explicit class reach the service, which is created and has
		// handleIntent called on this thread.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(RuntimeEnvironment.getApplication(),
				GCMIntentService.class);
		for (Iterator<String> k = extras.keys(); k.hasNext();) {
			String key = k.next();
			i.putExtra(key, extras.optString(key));
		}
		Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent of notification id, which must be there and open screen. */
	static Intent notified(int id, Class<?> screen) {
		// Fails when no notification with this id was posted. The last saved intent of its
		// PendingIntent is the one that opens.
		Notification n = shadowOf(notifications()).getNotification(id);
		assertNotNull("notification " + id, n);
		Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(screen.getName(), saved[saved.length - 1].getComponent().getClassName());
		return saved[saved.length - 1];
	}

	@Test
	public void textFromContactAndFromUnknownNumber() throws Exception {
		// FRIEND is a known contact as the artist of a ListSorted row. message_fromnoncontact is
		// set to yes before the stranger writes.
		HashMap<String, String> friend = new HashMap<>();
		friend.put("artist", FRIEND);
		StaticVar.ListSorted = new ArrayList<>();
		StaticVar.ListSorted.add(friend);
		StaticVar.saveStr(app, "message_fromnoncontact", "yes");
		deliver("messagetype", "text", "sender", FRIEND, "receiver", ME, "date", "01/02/25", "time", "10:00:00",
				"messagevalue", "hi");
		// A contact's text is saved under "messages" and posts no notification.
		assertEquals("hi", new JSONArray(StaticVar.getStr(app, "messages")).getJSONObject(0).getString("messagevalue"));
		assertEquals(0, shadowOf(notifications()).size());

		deliver("messagetype", "text", "sender", STRANGER, "receiver", ME, "date", "01/02/25", "time", "10:01:00",
				"messagevalue", "who am I");
		// The stranger's text lands at JA index 1 and posts notification 12. That notification
		// opens MessageNonContacts showing the number, the time and the text.
		assertEquals(STRANGER, StaticVar.JA.getJSONObject(1).getString("sender"));
		Activity screen = Robolectric.buildActivity(MessageNonContacts.class, notified(12, MessageNonContacts.class))
				.setup().get();
		String shown = ((TextView) screen.findViewById(R.id.nonContactMessage)).getText().toString();
		assertTrue(shown, shown.contains(STRANGER) && shown.contains("10:01:00") && shown.contains("who am I"));
	}

	@Test
	public void picturesAreDownloadedThenStored() throws Exception {
		TestSupport.startServer();
		String pic = "p" + System.nanoTime() + ".png", gpic = "g" + pic;
		// Both files are uploaded first so the service has something to download.
		for (String name : new String[] {pic, gpic})
			TestSupport.upload(name, "bytes of " + name, FRIEND);
		deliver("messagetype", "picture", "sender", FRIEND, "receiver", ME, "date", "01/02/25", "time", "11:00:00",
				"messagevalue", pic);
		// a text arriving while the picture downloads: each keeps its own extras, the picture first
		StaticVar.ListSorted = new ArrayList<>();
		deliver("messagetype", "text", "sender", STRANGER, "receiver", ME, "date", "01/02/25", "time", "11:00:30",
				"messagevalue", "meanwhile");
		// The picture waits for its download, yet it is stored first, at index 0. The push's date
		// and time become messagedate and messagetime.
		TestSupport.await("picture and text in JA", () -> StaticVar.JA.length() == 2);
		JSONObject got = StaticVar.JA.getJSONObject(0);
		assertEquals(FRIEND + " picture 01/02/25 11:00:00 " + pic, got.getString("sender") + " " + got.getString("messagetype")
				+ " " + got.getString("messagedate") + " " + got.getString("messagetime") + " " + got.getString("messagevalue"));
		assertEquals("meanwhile", StaticVar.JA.getJSONObject(1).getString("messagevalue"));
		// Downloads land in FileCache under external storage, named as pushed.
		File cache = new File(Environment.getExternalStorageDirectory(), "FileCache");
		assertEquals("bytes of " + pic, Files.readString(new File(cache, pic).toPath()));

		// Group pictures carry messagedate and messagetime instead of date and time, and go to JG
		// once downloaded.
		deliver("messagetype", "group_picture", "sender", FRIEND, "sendername", "", "receiver", "G1",
				"messagedate", "01/02/25", "messagetime", "11:01:00", "messagevalue", gpic);
		TestSupport.await("group picture in JG", () -> StaticVar.JG.length() == 1);
		got = new JSONArray(StaticVar.getStr(app, "JG")).getJSONObject(0);
		assertEquals(FRIEND + " G1 " + gpic, got.getString("sender") + " " + got.getString("receiver") + " "
				+ got.getString("messagevalue"));
		assertTrue(new File(cache, gpic).exists());
	}

	@Test
	public void groupTextStoredUnlessMine() throws Exception {
		// A group text from another phone is stored. One whose sender is this phone's own number
		// is dropped.
		deliver("messagetype", "group_text", "sender", FRIEND, "sendername", "", "receiver", "G1",
				"messagedate", "01/02/25", "messagetime", "12:00:00", "messagevalue", "hello group");
		deliver("messagetype", "group_text", "sender", ME, "sendername", "Me", "receiver", "G1",
				"messagedate", "01/02/25", "messagetime", "12:01:00", "messagevalue", "my own");
		JSONArray jg = new JSONArray(StaticVar.getStr(app, "JG"));
		assertEquals(1, jg.length());
		assertEquals(FRIEND, jg.getJSONObject(0).getString("sender"));
		assertEquals("hello group", jg.getJSONObject(0).getString("messagevalue"));
	}

	/** read_update: that entry and older ones to the reader become read; newer ones and others' stay. */
	@Test
	public void readUpdateMarksThatAndOlder() throws Exception {
		StaticVar.JA = new JSONArray();
		// This phone sent all four. Entries 0, 2 and 3 went to FRIEND at 09:00, 10:00 and 11:00,
		// and entry 1 went to STRANGER.
		String[][] sent = {{FRIEND, "09:00:00"}, {STRANGER, "09:30:00"}, {FRIEND, "10:00:00"}, {FRIEND, "11:00:00"}};
		for (String[] m : sent)
			StaticVar.JA.put(new JSONObject().put("sender", ME).put("receiver", m[0]).put("messagedate", "01/02/25")
					.put("messagetime", m[1]).put("messagevalue", "x").put("messagestatus", "unread"));
		// FRIEND's receipt for 10:00 marks entries 0 and 2 read. Entry 3 is newer and entry 1 went
		// to someone else, which gives read unread read unread.
		deliver("messagetype", "read_update", "sender", FRIEND, "messagedate", "01/02/25", "messagetime", "10:00:00");
		JSONArray stored = new JSONArray(StaticVar.getStr(app, "messages"));
		String status = "";
		for (int i = 0; i < stored.length(); i++)
			status += stored.getJSONObject(i).getString("messagestatus") + " ";
		assertEquals("read unread read unread ", status);
	}
}
