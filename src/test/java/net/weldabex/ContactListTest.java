/*
 * Robolectric tests of the contact list screen. The phone's contacts come from a content provider
 * that serves the static rows, which each test sets before it opens the screen. Server-side state
 * (groups, profiles) is created by posting straight to TestSupport's server. The row helper reads
 * what the ListView actually lays out, while other tests read StaticVar.ListSorted, the data
 * behind the list.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PeriodicUiTask;

/** Job 2: the contact list of CustomizedListView, its menu, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	static final String ME = "+441100000001";
	/**
	 * Static, because Robolectric creates the provider instance itself and the provider can only
	 * reach the test's data through this field.
	 */
	static Object[][] rows;
	Context ctx = RuntimeEnvironment.getApplication();

	/** The phone's contacts: the rows the test sets. */
	public static class Contacts extends StartTest.PhoneContacts {
		Object[][] rows() {
			return rows;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		// Registers the provider under the contacts authority, so the screen's contact queries are
		// answered from rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		StaticVar.saveStr(ctx, "account_activated", "yes");
		StaticVar.saveStr(ctx, "myphonenumber", ME);
		// phone_number is stored in Encryption's form rather than as plain text.
		StaticVar.saveStr(ctx, "phone_number", new Encryption().encrypt("<SECRET_KEY>", ME));
		StaticVar.saveStr(ctx, "country_code", "+44");
	}

	CustomizedListView open() {
		return Robolectric.buildActivity(CustomizedListView.class).setup().get();
	}

	/** The texts of the row the list shows at position. */
	static String row(ListView list, int position) {
		// Idling 20 ms first lets pending list updates lay out; the child index counts visible
		// rows only. A contact with nothing unread reads as title plus two spaces (duration is "
		// "), a group as title plus one space, and an unread contact as, say, "Zed +1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View row = list.getChildAt(position);
		return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.duration)).getText();
	}

	@Test
	public void listShowsContactsAndGroupsOpensChatsAndCountsUnread() throws Exception {
		TestSupport.startServer();
		TestSupport.post("https://server.chatapp.example/php/savegroup.php", "phone", ME, "role", "moderator", "groupname", "Hikers",
				"groupid", ME + "01");
		// One number is written in international form with spaces and the other nationally with a
		// leading 0 and a hyphen; both must be normalised to the +44 form used in the asserts
		// below.
		rows = new Object[][] {{"Zed", "+44 1100 000009"}, {"Dan", "0110 000-0002"}};
		CustomizedListView screen = open();
		ListView list = CustomizedListView.getListView(screen);
		// Three rows means the two contacts plus the group fetched from the server; they come out
		// ordered by name.
		TestSupport.await("the groups from getgroups.php", () -> list.getAdapter().getCount() == 3);
		TestSupport.await("the start's profile check", () -> TestSupport.serverLog().contains("checkprofile.php {phone=+441100000002}"));
		assertEquals("Dan  ", row(list, 0));
		assertEquals("Hikers ", row(list, 1));
		assertEquals("Zed  ", row(list, 2));

		// A new name is saved at the server for the second contact. The reload fetches it, and the
		// 15 s idle lets the delayed list rebuild run so that the row shows the new name.
		TestSupport.post("https://server.chatapp.example/php/saveprofile.php", "phone", "+441100000002", "contactname", "Dora",
				"email", "d@x.example");
		shadowOf(screen).clickMenuItem(R.id.action_reload_contact2);
		TestSupport.await("the profile from checkprofile.php", () -> !StaticVar.getStr(ctx, "+441100000002").equals("null"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("Dora  ", row(list, 0));

		// Position 1 is the group and opens the group chat with the group name stored as
		// contactname; position 2 is a contact and stores its normalised number.
		list.performItemClick(null, 1, 1);
		assertEquals(ShowGroupMessagesEmot.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Hikers", StaticVar.getStr(ctx, "contactname"));
		list.performItemClick(null, 2, 2);
		assertEquals(ShowMessagesEmoticon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("+441100000009", StaticVar.getStr(ctx, "contactphonenumber"));

		// Appending an unread message from the listed contact must, on the next periodic pass,
		// give that row the mark +1.
		StaticVar.JA.put(new JSONObject().put("sender", "+441100000009").put("messagestatus", "unread"));
		TestSupport.await("the unread mark", () -> row(list, 2).equals("Zed +1"));
	}

	/** After activation, a new start asks for the profile of each contact number, with no menu action. */
	@Test
	public void newStartChecksProfilesOfContacts() throws Exception {
		TestSupport.post("https://server.chatapp.example/php/saveprofile.php", "phone", "+441100000042", "contactname", "Kim",
				"email", "k@x.example");
		rows = new Object[][] {{"Kay", "+44 1100 000042"}, {"Lou", "0110 000-0043"}};
		ActivateAccount activate = Robolectric.buildActivity(ActivateAccount.class).setup().get();
		((EditText) activate.findViewById(R.id.activateCountryCode)).setText("+44");
		((EditText) activate.findViewById(R.id.activatePhoneNumber)).setText("0110 000-0041");
		activate.findViewById(R.id.activateButton).performClick();
		TestSupport.reset();
		CustomizedListView screen = open();
		// Both contacts' numbers are checked even though the second one has no profile at the
		// server.
		TestSupport.await("the profile checks", () -> TestSupport.serverLog().contains("checkprofile.php {phone=+441100000042}")
				& TestSupport.serverLog().contains("checkprofile.php {phone=+441100000043}"));
		TestSupport.await("Kim's profile", () -> StaticVar.getFromJson(StaticVar.getStr(ctx, "+441100000042"), "contactname").equals("Kim"));
		// Once the profile is stored, updatelist shows the profile's name in place of the name in
		// the phone's contacts.
		screen.updatelist();
		assertEquals("Kim  ", row(CustomizedListView.getListView(screen), 0));
		assertEquals("+441100000041", StaticVar.getStr(ctx, "myphonenumber"));
	}

	@Test
	public void menuOpensItsScreens() throws Exception {
		StaticVar.saveStr(ctx, "groups", "[]");
		rows = new Object[0][];
		CustomizedListView screen = open();
		Object[][] items = {{R.id.action_connect_contact2, InviteToGroup.class}, {R.id.action_deleteGroup2, DeleteGroup.class},
				{R.id.action_leaveGroup2, LeaveGroup.class}, {R.id.action_createGroup2, CreateGroup.class},
				{R.id.save_settings, SaveSettings.class}, {R.id.broadcastreply, ReplyMessages.class}};
		// JR is stored as a JSON string; after the menu loop it must have been loaded into
		// StaticVar.JR with its one record.
		StaticVar.saveStr(ctx, "JR", "[{\"sender\":\"+441100000005\",\"messagevalue\":\"hi\"}]");
		for (Object[] item : items) {
			shadowOf(screen).clickMenuItem((Integer) item[0]);
			assertEquals(((Class<?>) item[1]).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals(1, StaticVar.JR.length());

		// Broadcast is refused with a toast until broadcast_enabled is "yes".
		shadowOf(screen).clickMenuItem(R.id.broadcast);
		assertEquals("Please enable message broadcast", ShadowToast.getTextOfLatestToast());
		StaticVar.saveStr(ctx, "broadcast_enabled", "yes");
		shadowOf(screen).clickMenuItem(R.id.broadcast);
		assertEquals(Broadcast.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		shadowOf(screen).clickMenuItem(R.id.action_globelocation2);
		assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().startsWith("geo:"));
		shadowOf(screen).clickMenuItem(R.id.action_about2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("info@chatapp.example"));

		// Confirming the deletion empties JR both in memory and in storage.
		shadowOf(screen).clickMenuItem(R.id.broadcastDelReply);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, StaticVar.JR.length());
		assertEquals("[]", StaticVar.getStr(ctx, "JR"));

		StaticVar.saveStr(ctx, "profile", "{\"phonenumber\":\"" + ME + "\",\"contactname\":\"Nora\",\"email\":\"l@x.example\",\"profilephoto\":null}");
		shadowOf(screen).clickMenuItem(R.id.action_showProfile2);
		Intent show = shadowOf(screen).getNextStartedActivity();
		ShowProfile profile = Robolectric.buildActivity(ShowProfile.class, show).setup().get();
		assertEquals("Name : Nora", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
		assertEquals("E-mail : l@x.example", ((TextView) profile.findViewById(R.id.profileEmail)).getText().toString());
	}

	/** updatelist: leading 0 to the country code, no hyphens or spaces, other rows dropped, each number once, groups last. */
	@Test
	public void updatelistNormalisesAndDropsDuplicates() {
		StaticVar.saveStr(ctx, "groups", "[{\"groupname\":\"Club\",\"groupid\":\"g1\"}]");
		// Worked cases: a number with a leading 0 gets +44 in place of the 0 and loses its hyphen
		// and space, so it equals the fourth row's number and only the first of the two stays. A
		// number with neither + nor a leading 0 is dropped. The last two rows share a name but not
		// a number, so both stay.
		rows = new Object[][] {{"Cat", "+44-1100 000023"}, {"Amy", "0110 000-0021"}, {"Bob", "1100000022"},
				{"Amy2", "+441100000021"}, {"Dee", "+441100000024"}, {"Dee", "+441100000025"}};
		// Not the process's first start: no start sync replaces the stored groups with the server's.
		StaticVar.JA = new JSONArray();
		open();
		List<String> listed = new ArrayList<String>();
		for (HashMap<String, String> row : StaticVar.ListSorted)
			listed.add(row.get("title") + " " + row.get("artist"));
		assertEquals(List.of("Amy +441100000021", "Cat +441100000023", "Club Group : Club", "Dee +441100000024",
				"Dee +441100000025"), listed);
	}

	/** PeriodicUiTask counts per sender only the unread messages not sent by me, and clears a stale mark. */
	@Test
	public void unreadCountsOnlyUnreadFromOthersPerSender() throws Exception {
		StaticVar.saveStr(ctx, "groups", "[]");
		rows = new Object[][] {{"Ann", "+441100000031"}, {"Ben", "+441100000032"}, {"Me", ME}, {"Cy", "+441100000033"}};
		StaticVar.JA = new JSONArray();
		CustomizedListView screen = open();
		// Stopping the periodic timer keeps it from running alongside the direct run below.
		CustomizedListView.timer2.cancel();
		// Row 2 is Cy after sorting; a stale +4 is put there so that the run must reset it to " ".
		StaticVar.ListSorted.get(2).put("duration", "+4");
		String[][] messages = {{"+441100000031", "unread"}, {"+441100000031", "unread"}, {"+441100000031", "read"},
				{"+441100000032", "unread"}, {ME, "unread"}};
		for (String[] m : messages)
			StaticVar.JA.put(new JSONObject().put("sender", m[0]).put("receiver", ME).put("messagestatus", m[1]));
		// Worked result: the first contact has two unread and one read message, giving +2; the
		// second has one unread, giving +1; the unread message sent from my own number isn't
		// counted, so total is 3.
		new PeriodicUiTask(screen).run();
		List<String> marks = new ArrayList<String>();
		for (HashMap<String, String> row : StaticVar.ListSorted)
			marks.add(row.get("title") + row.get("duration"));
		assertEquals(List.of("Ann+2", "Ben+1", "Cy ", "Me "), marks);
		assertEquals(3, CustomizedListView.total);
	}
}
