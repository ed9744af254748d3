/*
 * Robolectric tests of the two chat screens, run against TestSupport's server and the shadowed
 * SmsManager. setUp stores the two numbers of the chat and a shared StaticVar.JA of four records,
 * two between the pair and two with a third number, so every check can tell whether a screen kept
 * to the open conversation. A new message is expected at index 4 of JA. Each test zeroes the
 * screen's status or activityState field before it leaves, or before it opens a second screen.
 */
package net.weldabex;

import static net.weldabex.TestSupport.serverLog;
import static net.weldabex.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Job 3: chat with a contact in ShowMessagesEmoticon (emoji) and ShowMessages (plain). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChatTest {
	static final String ME = "+441200000001", CONTACT = "+441200000002", OTHER = "+441200000009";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		sms().clearLastSentTextMessageParams();
		Context app = RuntimeEnvironment.getApplication();
		StaticVar.saveStr(app, "myphonenumber", ME);
		StaticVar.saveStr(app, "contactphonenumber", CONTACT);
		StaticVar.saveStr(app, "contactname", "Zed");
		StaticVar.JA = new JSONArray().put(msg(ME, CONTACT, "mine", "10:00:00")).put(msg(CONTACT, ME, "theirs", "10:01:00"))
				.put(msg(ME, OTHER, "elsewhere", "10:02:00")).put(msg(OTHER, ME, "aside", "10:03:00"));
	}

	/**
	 * Builds a text record; messagenumber is the minutes of the time, for example "01" for
	 * 10:01:00.
	 */
	static JSONObject msg(String from, String to, String text, String time) throws Exception {
		return new JSONObject().put("sender", from).put("receiver", to).put("messagetype", "text")
				.put("messagedate", "01/02/24").put("messagetime", time).put("messagevalue", text)
				.put("messagestatus", "unread").put("messagenumber", time.substring(3, 5));
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Sends an empty text (nothing happens), then text, and waits until the server has it. */
	static void send(EditText input, View button, String text) throws Exception {
		// Tries the empty string first: JA must stay at 4 records. The real text must then make it
		// 5; the 20 ms idle lets posted UI work run before each check.
		for (String t : new String[] {"", text}) {
			input.setText(t);
			button.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			assertEquals(t.isEmpty() ? 4 : 5, StaticVar.JA.length());
		}
		// The comma after the value makes sure the whole text arrived, not just a prefix of it.
		TestSupport.await("the text at the server", () -> serverLog().contains("messagevalue=" + text + ","));
		assertEquals("", input.getText().toString());
		assertEquals(text, StaticVar.JA.getJSONObject(4).getString("messagevalue"));
	}

	/** Only the open conversation's records are shown, and only the contact's become read. */
	static void history(String shown) throws Exception {
		// The expected layout text is each record's header, date and time, then status, text and
		// sender name, joined by "|" by the texts helper; only the pair's two records may appear.
		assertTrue(shown, shown.contains("Message sent by me\n01/02/24   10:00:00\nunread|mine|Zed\n01/02/24  10:01:00\nread|theirs|"));
		assertFalse(shown, shown.contains("elsewhere") || shown.contains("aside"));
		// JA index 1 is the contact's message to me and must turn read; index 0 is mine and index
		// 3 comes from the third number, so both must stay unread.
		TestSupport.await("read", () -> StaticVar.JA.optJSONObject(1).optString("messagestatus").equals("read"));
		assertEquals("unread unread", StaticVar.JA.getJSONObject(0).getString("messagestatus") + " "
				+ StaticVar.JA.getJSONObject(3).getString("messagestatus"));
	}

	@Test
	public void emojiScreenShowsHistoryAndSendsText() throws Exception {
		ShowMessagesEmoticon a = Robolectric.buildActivity(ShowMessagesEmoticon.class).setup().get();
		a.openOptionsMenu();
		history(texts(a.messageContainer));
		// The server is told up to which of the contact's messages are read
		TestSupport.await("sendstatus", () -> serverLog().contains("sendstatus.php {sender=" + ME + ", receiver=" + CONTACT
				+ ", date=01/02/24, time=10:01:00}"));
		String text = "hello " + System.nanoTime();
		send(a.emojiconInput, a.inputView.findViewById(R.id.enter_button), text);
		assertTrue(StaticVar.getStr(a, "messages").contains(text));
		TestSupport.await("shown", () -> texts(a.messageContainer).contains(text));
		// Nothing is stored under the contact's number (the server doesn't know it): SMS too
		TestSupport.await("sms", () -> sms().getLastSentTextMessageParams() != null);
		assertEquals(CONTACT, sms().getLastSentTextMessageParams().getDestinationAddress());
		// The SMS body begins with the text followed by CRLF; anything after that is not checked.
		assertTrue(sms().getLastSentTextMessageParams().getText().startsWith(text + "\r\n"));
		a.status = 0;
	}

	@Test
	public void plainScreenShowsHistoryAndSendsText() throws Exception {
		// A stored record with a regid under the contact's number marks the contact as known to
		// the server, which is why no SMS is expected below.
		StaticVar.saveStr(RuntimeEnvironment.getApplication(), CONTACT, "{\"phonenumber\":\"" + CONTACT + "\",\"regid\":\"R1\"}");
		ShowMessages a = Robolectric.buildActivity(ShowMessages.class).setup().get();
		a.openOptionsMenu();
		history(texts(a.messageLayout));
		String text = "plain " + System.nanoTime();
		// In ShowMessages the send button is the second child of the input row.
		send(ShowMessages.getMessageInput(a), a.inputLayout.getChildAt(1), text);
		TestSupport.await("shown", () -> texts(a.messageLayout).contains(text));
		assertNull("a contact the server knows gets no SMS", sms().getLastSentTextMessageParams());
		a.activityState = 0;
	}

	/** A first chat, with no messages stored yet, opens empty in either screen. */
	@Test
	public void firstChatWithNothingStored() throws Exception {
		// A null JA stands for a first run with nothing stored; each screen must replace it with
		// an empty array.
		StaticVar.JA = null;
		ShowMessagesEmoticon a = Robolectric.buildActivity(ShowMessagesEmoticon.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, StaticVar.JA.length());
		// The loader thread is still running after 400 ms, so it stays alive past the first load.
		assertTrue(a.loaderThread.isAlive());
		a.status = 0;
		StaticVar.JA = null;
		ShowMessages b = Robolectric.buildActivity(ShowMessages.class).setup().get();
		assertEquals(0, StaticVar.JA.length());
		b.activityState = 0;
	}

	@Test
	public void emojiInsertAndBackspace() throws Exception {
		ShowMessagesEmoticon a = Robolectric.buildActivity(ShowMessagesEmoticon.class).setup().get();
		a.emojiconInput.setText("ab");
		// The cursor sits between a and b, so the emoji goes in there. The emoji is two UTF-16
		// chars (a surrogate pair), and the backspace key must remove both to return to "ab".
		a.emojiconInput.setSelection(1);
		a.emoticonButton.performClick();
		assertTrue(a.emojiconsPopup.isShowing());
		TestSupport.find(a.emojiconsPopup.getContentView(), "\uD83D\uDE00").performClick();
		assertEquals("a\uD83D\uDE00b", a.emojiconInput.getText().toString());
		TestSupport.find(a.emojiconsPopup.getContentView(), "\u232B").performClick();
		assertEquals("ab", a.emojiconInput.getText().toString());
		a.emoticonButton.performClick();
		assertFalse(a.emojiconsPopup.isShowing());
		a.status = 0;
	}

	/** Long-press on the input, "Send picture", the picked image: gives the name it was sent under. */
	static String sendPicture(Activity a, View input, String host) throws Exception {
		// Item 0 of the long-press dialog is "Send picture"; the picker's result is handed back
		// through receiveResult with a pickable image.
		input.performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.pickable()));
		JSONObject sent = StaticVar.JA.getJSONObject(4);
		String name = sent.getString("messagevalue");
		assertEquals(CONTACT + " picture", sent.get("receiver") + " " + sent.get("messagetype"));
		assertTrue(StaticVar.getStr(a, "messages").contains(name));
		TestSupport.await("the picture message at the server", () -> serverLog().contains("messagevalue=" + name + ","));
		// host differs between the two screens because each uploads to its own server.
		TestSupport.await("the picture at the server", () -> ListPicturesTest.fetch("https://" + host + "/images/" + name) != null);
		return name;
	}

	/** A picked file that is no picture is neither sent nor kept, in either screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noPictureIsSent() throws Exception {
		StaticVar.pic = null;
		ShowMessagesEmoticon a = Robolectric.buildActivity(ShowMessagesEmoticon.class).setup().get();
		// Request code 9 is the picker's result path. The file is no picture, so JA must stay at 4
		// records and StaticVar.pic must stay null across both screens.
		a.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.unpictured()));
		a.status = 0;
		ShowMessages b = Robolectric.buildActivity(ShowMessages.class).setup().get();
		b.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.unpictured()));
		b.activityState = 0;
		assertEquals(4, StaticVar.JA.length());
		assertNull(StaticVar.pic);
	}

	@Test
	public void sendAndOpenPicture() throws Exception {
		ShowMessagesEmoticon a = Robolectric.buildActivity(ShowMessagesEmoticon.class).setup().get();
		String name = sendPicture(a, a.emojiconInput, "chat-server.example");
		TestSupport.await("shown", () -> ShowMessagesEmoticon.pictureNames.contains(name));
		// pictureViewIds keeps view ids as strings, so they are parsed back to look up the first
		// picture's view.
		a.messageContainer.findViewById(Integer.parseInt(ShowMessagesEmoticon.pictureViewIds.get(0))).performClick();
		assertEquals(name, ShowMessagesEmoticon.selectedpicture);
		assertTrue(shadowOf(a).getNextStartedActivity().getData().getPath().endsWith("/FileCache/" + name));
		// ShowPicture is started without extras and still shows a drawable, so it takes the
		// picture from the state the click set.
		ShowPicture p = Robolectric.buildActivity(ShowPicture.class).setup().get();
		assertNotNull(((ImageView) p.findViewById(R.id.showpicture_view)).getDrawable());
		// a second picture from the same screen gets a new name of the same form (36 characters)
		a.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.pickable()));
		assertEquals(36, StaticVar.JA.getJSONObject(5).getString("messagevalue").length());
		a.status = 0;

		// Index 5 is removed before index 4 so that the lower index doesn't shift, leaving the
		// four setUp records and letting the plain screen's picture land at index 4 again.
		StaticVar.JA.remove(5);
		StaticVar.JA.remove(4);
		ShowMessages b = Robolectric.buildActivity(ShowMessages.class).setup().get();
		String plain = sendPicture(b, ShowMessages.getMessageInput(b), "server.chatapp.example");
		TestSupport.await("shown", () -> ShowMessages.pictureNames.contains(plain));
		b.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.pickable()));
		assertEquals(36, StaticVar.JA.getJSONObject(5).getString("messagevalue").length());
		b.activityState = 0;
	}
}
