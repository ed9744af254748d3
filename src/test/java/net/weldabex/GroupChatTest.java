/*
 * Runs the two group chat screens, the emoji one and the plain one, through one shared script,
 * chat, against the server TestSupport starts. setUp stores a phone, a profile, a group created on
 * the server, the open chat's name and two group messages: one for the opened group and one for
 * another group. Each screen runs a polling thread. The test keeps that thread in poll, and
 * stopPolling clears both screens' threadrun flags and CustomizedListView.act before joining it.
 * chat checks the history, sending text, refusing an empty send, and sending and opening a
 * picture.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 4: the two group chat screens with the stand-in server. LEGACY graphics: under NATIVE,
 * BitmapFactory.decodeFile needs --add-opens java.base/java.io=ALL-UNNAMED on Java 17.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GroupChatTest {
	/**
	 * ID is the group id: the moderator's number followed by "1", the same form GroupsTest uses.
	 */
	static final String ME = "+441370000020", GROUP = "Chatters4413", ID = ME + "1";
	Activity app;
	Thread poll;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		// A bare activity that serves as the Context for StaticVar and, in the plain-screen tests,
		// as CustomizedListView.act.
		app = Robolectric.buildActivity(Activity.class).get();
		StaticVar.saveStr(app, "myphonenumber", ME);
		StaticVar.saveStr(app, "profile", "{\"phonenumber\":\"" + ME + "\",\"contactname\":\"Ann\"}");
		StaticVar.saveStr(app, "groups", GroupsTest.newGroup(ME, GROUP, ID));
		// contactname is set to the group's name for the chat screens to read.
		StaticVar.saveStr(app, "contactname", GROUP);
		// JG gets one message addressed to this group's id and one addressed to another id. chat
		// can then check that only the first is shown and marked read.
		StaticVar.saveStr(app, "JG", "[" + message(ID, "hi all") + "," + message(ME + "2", "elsewhere") + "]");
	}

	@After
	public void stopPolling() throws Exception {
		// The flags are cleared before the join below, since the polling loops are left to end on
		// them.
		ShowGroupMessagesEmot.threadrun = 0;
		ShowGroupMessages.threadrun = 0;
		CustomizedListView.act = null;
		if (poll != null)
			poll.join();
	}

	/**
	 * Builds one stored group message as JSON text: from Bob, unread, number 0, with group as the
	 * receiving group id.
	 */
	static String message(String group, String text) {
		return "{\"sender\":\"Bob\",\"receiver\":\"" + group + "\",\"messagetype\":\"group_text\",\"messagedate\":\"01/01/24\","
				+ "\"messagetime\":\"10:00:00\",\"messagevalue\":\"" + text + "\",\"messagestatus\":\"unread\",\"messagenumber\":\"0\"}";
	}

	/**
	 * Returns the first ImageView among shown's direct children, or null when there is none.
	 * Deeper views are not searched.
	 */
	static ImageView picture(ViewGroup shown) {
		for (int i = 0; i < shown.getChildCount(); i++)
			if (shown.getChildAt(i) instanceof ImageView)
				return (ImageView) shown.getChildAt(i);
		return null;
	}

	/** The menu key, history, sending the typed text, an empty send, sending a picture and opening it (a redraw may renew the input). */
	void chat(Activity a, Supplier<EditText> input, Supplier<View> send, ViewGroup shown, String host) throws Exception {
		// After the menu key the history must be drawn. Each row reads sender, a newline, the date
		// and time, then the text between bars.
		a.openOptionsMenu();
		assertTrue(texts(shown).contains("Bob\n01/01/24   10:00:00|hi all|"));
		assertFalse(texts(shown).contains("elsewhere"));
		// The saved copy shows that opening the group marked its message read and left the other
		// group's message unread.
		JSONArray stored = new JSONArray(StaticVar.getStr(app, "JG"));
		assertEquals("opened group read", "read", stored.getJSONObject(0).getString("messagestatus"));
		assertEquals("other group unread", "unread", stored.getJSONObject(1).getString("messagestatus"));

		// The text is read before the click. The second click below finds the input empty, so
		// sending clears it.
		String text = input.get().getText().toString();
		send.get().performClick();
		// The sent message is appended at index 2, after the two stored ones. Its sender is the
		// profile's contactname and its receiver is the group id.
		JSONObject sent = StaticVar.JG.getJSONObject(2);
		assertEquals("Ann " + ID + " group_text " + text, sent.getString("sender") + " " + sent.getString("receiver") + " "
				+ sent.getString("messagetype") + " " + sent.getString("messagevalue"));
		assertEquals(text, new JSONArray(StaticVar.getStr(app, "JG")).getJSONObject(2).getString("messagevalue"));
		// The post to the server happens off the main thread, hence the waits. The log lists the
		// form fields in order, ending with groupname and sendername.
		TestSupport.await("text sent", () -> serverLog().contains("POST " + host + "/php/GCM.php {sender=" + ME
				+ ", receiver=" + ID + ", messagetype=group_text"));
		assertTrue(serverLog().contains("messagestatus=unread, groupname=" + GROUP + ", sendername=Ann}"));
		TestSupport.await("text shown", () -> texts(shown).contains("|" + text + "|"));
		// A second click, with the input now empty, must leave JG at three entries.
		send.get().performClick();
		assertEquals("empty input sends nothing", 3, StaticVar.JG.length());

		// A long press on the input opens a dialog. Its first item starts the image picker with
		// request code 10.
		input.get().performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(10, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the picker with ListPicturesTest's JPEG. The new message at index 3 has a
		// generated file name as its value.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.pickable()));
		JSONObject p = StaticVar.JG.getJSONObject(3);
		String name = p.getString("messagevalue");
		assertEquals("group_picture " + ID, p.getString("messagetype") + " " + p.getString("receiver"));
		// The upload under the generated name and the group_picture message both happen
		// asynchronously, so each is awaited in the log.
		TestSupport.await("picture uploaded", () -> serverLog().contains("POST " + host + "/php/uploadfile.php {filename="
				+ name + ", phone=" + ME + "} file=" + name));
		TestSupport.await("picture sent", () -> serverLog().contains("messagetype=group_picture, messagedate="));
		assertTrue(serverLog().contains("messagevalue=" + name + ", messagestatus=unread, groupname=" + GROUP));
		TestSupport.await("picture shown", () -> picture(shown) != null);
		assertNotNull(picture(shown).getDrawable());

		// Tapping the shown picture opens ShowPicture and records the picture's name in
		// ShowMessagesEmoticon.selectedpicture.
		picture(shown).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowPicture.class.getName(), open.getComponent().getClassName());
		assertEquals(name, ShowMessagesEmoticon.selectedpicture);
		ShowPicture sp = Robolectric.buildActivity(ShowPicture.class, open).setup().get();
		assertNotNull(((ImageView) sp.findViewById(R.id.showpicture_view)).getDrawable());

		// a second picture from the same screen gets a new name of the same form (36 characters)
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.pickable()));
		assertEquals(36, StaticVar.JG.getJSONObject(4).getString("messagevalue").length());
	}

	@Test
	public void groupChatWithEmoji() throws Exception {
		// The emoji screen starts its polling thread during setup. Keeping the thread in poll lets
		// stopPolling join it.
		ShowGroupMessagesEmot a = Robolectric.buildActivity(ShowGroupMessagesEmot.class).setup().get();
		poll = a.th;
		// The emoji button opens a popup whose content view holds the keys, found by their labels.
		a.emojiButton.performClick();
		assertTrue(a.emojiPopup.isShowing());
		View keys = a.emojiPopup.getContentView(), smile = TestSupport.find(keys, "\uD83D\uDE00");
		a.messageEdit.setText("see you ");
		// The cursor goes to the end of the text, so both presses insert there. The other key then
		// removes the last emoji as a whole.
		a.messageEdit.setSelection(8);
		smile.performClick();
		smile.performClick();
		assertEquals("see you \uD83D\uDE00\uD83D\uDE00", a.messageEdit.getText().toString());
		TestSupport.find(keys, "\u232B").performClick();
		assertEquals("see you \uD83D\uDE00", a.messageEdit.getText().toString());
		// The emoji screen's send control is btnSmiyAct and its messages show in messageContainer.
		// The host is the one its posts go to.
		chat(a, () -> a.messageEdit, () -> a.findViewById(R.id.btnSmiyAct), a.messageContainer, "api.example");
	}

	/** A picked file that is no picture is neither sent nor kept, in either screen. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noPictureIsSent() throws Exception {
		// StaticVar.pic is cleared so the last assertion shows that neither screen kept a picture.
		StaticVar.pic = null;
		ShowGroupMessagesEmot a = Robolectric.buildActivity(ShowGroupMessagesEmot.class).setup().get();
		// 10 is the picker's request code, as chat checks. The file decodes to nothing, so nothing
		// may be appended.
		a.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.unpictured()));
		// The emoji screen's thread is stopped and joined here, so only the plain screen's thread
		// is left for stopPolling.
		ShowGroupMessagesEmot.threadrun = 0;
		a.th.join();
		// Both plain-screen tests set CustomizedListView.act to the bare activity before building
		// ShowGroupMessages.
		CustomizedListView.act = app;
		ShowGroupMessages b = Robolectric.buildActivity(ShowGroupMessages.class).setup().get();
		poll = b.pollThread;
		b.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(ListPicturesTest.unpictured()));
		// JG still holds only the two stored messages.
		assertEquals(2, StaticVar.JG.length());
		assertNull(StaticVar.pic);
	}

	@Test
	public void groupChatPlain() throws Exception {
		CustomizedListView.act = app;
		ShowGroupMessages a = Robolectric.buildActivity(ShowGroupMessages.class).setup().get();
		poll = a.pollThread;
		ShowGroupMessages.getMessageInput(a).setText("see you");
		// The plain screen's send control is the second child of its input row.
		chat(a, () -> ShowGroupMessages.getMessageInput(a), () -> a.inputRow.getChildAt(1), a.findViewById(R.id.messagerelativelayout),
				"messaging.example");
	}
}
