/*
 * Checks group management against the server TestSupport starts. The cases are creating a group
 * and being refused a taken name, a moderator deleting a group with all its members, a member
 * leaving, inviting a contact, and accepting or declining an invitation. Server state is seeded
 * and read back directly through TestSupport.post on the PHP endpoints. The app's own view of its
 * groups is the stored "groups" string. Each screen opens the contact list and finishes when it
 * succeeds, which assertListOpened waits for.
 */
package net.weldabex;

import static net.weldabex.TestSupport.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: creating, deleting, leaving groups, inviting to one and answering the invitation. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * Base of the PHP endpoints used to seed and inspect groups.
	 */
	static final String PHP = "https://server.messenger.example/php/";
	Activity app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		app = Robolectric.buildActivity(Activity.class).get();
	}

	/** A new group on the server, moderated by phone; gives the phone's groups. */
	static String newGroup(String phone, String name, String id) throws Exception {
		// Posts the fields as name, value pairs. The reply is the phone's groups as JSON text,
		// which callers store under "groups".
		return TestSupport.post(PHP + "savegroup.php", "phone", phone, "role", "moderator", "groupname", name, "groupid", id);
	}

	/** Waits until a has opened the contact list and finished. */
	static void assertListOpened(Activity a) throws Exception {
		// The finish is polled for because the screen's work is asynchronous; only after it is the
		// started intent read.
		TestSupport.await("list opened", a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomizedListView.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void createGroupNewAndTaken() throws Exception {
		// The nanoTime suffix keeps the name unused by any earlier run.
		String me = "+441370000001", name = "Walkers4413-" + System.nanoTime();
		StaticVar.saveStr(app, "myphonenumber", me);
		CreateGroup a = Robolectric.buildActivity(CreateGroup.class).setup().get();
		((EditText) a.findViewById(R.id.groupname)).setText(name);
		// Creating a group makes the creator its moderator. The stored groups come back holding
		// the new name with that role.
		a.findViewById(R.id.creategroup).performClick();
		assertListOpened(a);
		assertTrue(StaticVar.getStr(app, "groups").contains("\"groupname\":\"" + name + "\",\"role\":\"moderator\""));
		// For an existing group, checkifgroupexist answers text that holds the moderator's phone.
		assertTrue(TestSupport.post(PHP + "checkifgroupexist.php", "groupname", name).contains(me));

		// The same name again is told taken, and nothing is created
		String groups = StaticVar.getStr(app, "groups");
		CreateGroup b = Robolectric.buildActivity(CreateGroup.class).setup().get();
		((EditText) b.findViewById(R.id.groupname)).setText(name);
		b.findViewById(R.id.creategroup).performClick();
		// The taken-name check is asynchronous, so the toast is polled for. The screen stays open
		// afterwards.
		TestSupport.await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("A group named " + name + " already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(groups, StaticVar.getStr(app, "groups"));
		assertFalse(b.isFinishing());
	}

	@Test
	public void deleteGroupRemovesEveryMember() throws Exception {
		String me = "+441370000002", friend = "+441370000003", id = me + "1";
		StaticVar.saveStr(app, "myphonenumber", me);
		// This phone is only a member of this second group. The group must not be offered for
		// deletion and must survive the delete.
		TestSupport.post(PHP + "savegroup.php", "phone", me, "role", "member", "groupname", "Other4413", "groupid", me + "2");
		StaticVar.saveStr(app, "groups", newGroup(me, "Cyclists4413", id));
		// The friend joins through acceptgroup, so the group has a member besides the moderator.
		TestSupport.post(PHP + "acceptgroup.php", "phone", friend, "groupid", id, "groupname", "Cyclists4413");
		DeleteGroup a = Robolectric.buildActivity(DeleteGroup.class).setup().get();
		Spinner groups = a.findViewById(R.id.groups);
		// The spinner lists only groups this phone moderates, so it has one entry.
		assertEquals("only moderated groups", 1, groups.getCount());
		assertEquals("Cyclists4413", groups.getSelectedItem());
		a.findViewById(R.id.deletegroup).performClick();
		// Deleting makes both the friend and the moderator leave through leavegroup.php, as the
		// server log shows.
		TestSupport.await("members removed", () -> serverLog().contains("leavegroup.php {phone=" + friend));
		TestSupport.await("group gone", () -> serverLog().contains("leavegroup.php {phone=" + me));
		// Advances the main looper's clock by two seconds before the list is expected, so delayed
		// work posted until then runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertListOpened(a);
		assertFalse(StaticVar.getStr(app, "groups").contains("Cyclists4413"));
		assertTrue(StaticVar.getStr(app, "groups").contains("Other4413"));
		// Once no one is left, checkifgroupexist answers the text "false".
		assertEquals("false", TestSupport.post(PHP + "checkifgroupexist.php", "groupname", "Cyclists4413"));
		assertEquals(1, CustomizedListView.aftergroupdelete);
	}

	@Test
	public void leaveGroup() throws Exception {
		String me = "+441370000004", boss = "+441370000005", id = boss + "1";
		StaticVar.saveStr(app, "myphonenumber", me);
		newGroup(boss, "Runners4413", id);
		// acceptgroup replies with the joined phone's groups, and the test stores that reply as
		// the app would.
		StaticVar.saveStr(app, "groups", TestSupport.post(PHP + "acceptgroup.php", "phone", me, "groupid", id, "groupname", "Runners4413"));
		LeaveGroup a = Robolectric.buildActivity(LeaveGroup.class).setup().get();
		a.findViewById(R.id.leaveButton).performClick();
		assertListOpened(a);
		// Leaving empties the stored groups and the server's list for this phone, while the
		// moderator keeps the group.
		assertEquals("[]", StaticVar.getStr(app, "groups"));
		assertEquals("[]", TestSupport.post(PHP + "getgroups.php", "phone", me));
		assertTrue(TestSupport.post(PHP + "getgroups.php", "phone", boss).contains("Runners4413"));
	}

	@Test
	public void inviteToGroupPushesTheInvitation() throws Exception {
		String me = "+441370000006", friend = "+441370000007", id = me + "1";
		StaticVar.saveStr(app, "myphonenumber", me);
		StaticVar.saveStr(app, "groups", newGroup(me, "Swimmers4413", id));
		// ListSorted is what the invite screen takes its contacts from. It holds a group row and
		// Dora, and the group row must be left out.
		StaticVar.ListSorted = new ArrayList<HashMap<String, String>>();
		StaticVar.ListSorted.add(new HashMap<String, String>(Map.of("title", "Swimmers4413", "artist", "Group : Swimmers4413")));
		StaticVar.ListSorted.add(new HashMap<String, String>(Map.of("title", "Dora", "artist", friend)));
		InviteToGroup a = Robolectric.buildActivity(InviteToGroup.class).setup().get();
		Spinner contacts = a.findViewById(R.id.inviteContacts);
		assertEquals("group rows are no contacts", 1, contacts.getCount());
		// With Dora as the only entry, the click invites her.
		a.findViewById(R.id.inviteButton).performClick();
		TestSupport.await("finished", a::isFinishing);
		// The friend has no registration id, so the server logs the push as not sent. The payload
		// carries the group name as sender, the inviter as status, and the group id.
		assertTrue(serverLog().contains("PUSH to " + friend + " regid=none (not sent) {\"messagetype\":\"groupinvite\","
				+ "\"sender\":\"Swimmers4413\",\"status\":\"" + me + "\",\"groupid\":\"" + id + "\",\"receiver\":\"" + friend + "\"}"));
	}

	@Test
	public void acceptInvitation() throws Exception {
		String me = "+441370000008", boss = "+441370000009", id = boss + "1";
		StaticVar.saveStr(app, "myphonenumber", me);
		newGroup(boss, "Climbers4413", id);
		// The push the server sends the invitee, delivered as GCM would
		PushTest.deliver("messagetype", "groupinvite", "sender", "Climbers4413", "status", boss, "groupid", id, "receiver", me);
		// The push posts notification 10, whose intent opens GroupApproval, and it leaves the push
		// intent in GCMIntentService.currentIntent.
		Intent open = PushTest.notified(10, GroupApproval.class);
		assertEquals(id, GCMIntentService.currentIntent.getStringExtra("groupid"));
		GroupApproval a = Robolectric.buildActivity(GroupApproval.class, open).setup().get();
		assertEquals("New group invitation\nGroup name : Climbers4413\nSent by " + boss,
				((EditText) a.findViewById(R.id.editTextInvitation)).getText().toString());
		// Approving joins the group as a member. The stored groups gain it with that role, and the
		// server lists the phone among its members.
		a.findViewById(R.id.buttonApprove).performClick();
		assertListOpened(a);
		assertTrue(StaticVar.getStr(app, "groups").contains("\"groupname\":\"Climbers4413\",\"role\":\"member\""));
		assertTrue(TestSupport.post(PHP + "getgroupmembers.php", "phone", boss, "groupname", "Climbers4413").contains(me));
	}

	@Test
	public void declineInvitation() throws Exception {
		String me = "+441370000010", boss = "+441370000011", id = boss + "1";
		StaticVar.saveStr(app, "myphonenumber", me);
		newGroup(boss, "Sailors4413", id);
		// currentIntent is set by hand instead of delivering a push. GroupApproval is then built
		// without an intent of its own.
		GCMIntentService.currentIntent = new Intent().putExtra("messagetype", "groupinvite").putExtra("sender", "Sailors4413")
				.putExtra("status", boss).putExtra("groupid", id).putExtra("receiver", me);
		GroupApproval a = Robolectric.buildActivity(GroupApproval.class).setup().get();
		a.findViewById(R.id.buttonDecline).performClick();
		TestSupport.await("finished", a::isFinishing);
		// Declining stores no groups, so "groups" is still the text "null", and nothing is joined
		// on the server.
		assertEquals("null", StaticVar.getStr(app, "groups"));
		assertEquals("[]", TestSupport.post(PHP + "getgroups.php", "phone", me));
		assertFalse(TestSupport.post(PHP + "getgroupmembers.php", "phone", boss, "groupname", "Sailors4413").contains(me));
	}
}
