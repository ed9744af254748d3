/*
 * Sends pictures, a camera photo, a plain file and a profile photo from the contact list. It then
 * checks what is kept locally, which chat screen opens, and what the server has and serves.
 * Picked, a content provider under the media authority, answers every media Uri with one chosen
 * file, so the list's pickers get real bytes. pickable writes a small JPEG for it and unpictured
 * overwrites that file with text. setUp lists one contact and one stored group, activates the
 * account and starts the list, and pick drives a long press, a menu item and the picker's result.
 */
package net.weldabex;

import static net.weldabex.TestSupport.serverLog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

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

/** Job 5: pictures, a camera photo, a file and the profile photo sent from the contact list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ListPicturesTest {
	static final String ME = "+441200000011", CONTACT = "+441200000012";
	final String group = "G" + System.nanoTime();
	CustomizedListView list;

	/** The picked file for any media Uri: MediaStore's _data path, its display name and bytes. */
	public static class Picked extends ContentProvider {
		/**
		 * Names no real file until pickable or a test sets it. Opening the placeholder throws
		 * FileNotFoundException.
		 */
		static File file = new File("none");
		/**
		 * The _data path that query reports. It can differ from the real file's path, as in
		 * uploadFile.
		 */
		static String data;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME});
			c.addRow(new Object[] {data, file.getName()});
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A small real JPEG under external storage, given as the picked content://media/... image. */
	static Uri pickable() throws Exception {
		Picked.file = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
		Picked.file.getParentFile().mkdirs();
		// A black 40 by 30 JPEG, the default content of a new TYPE_INT_RGB image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", Picked.file);
		Picked.data = Picked.file.getPath();
		Robolectric.setupContentProvider(Picked.class, "media");
		return Uri.parse("content://media/external/images/media/1");
	}

	/** The bytes the server serves at url (the JVM trusts the server's key), null when none. */
	static byte[] fetch(String url) {
		// Any IOException, such as one for a name not yet uploaded, gives null, which served polls
		// on.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (java.io.IOException e) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
		StaticVar.pic = null;
		// One contact row, Yan, for ContactListTest's contacts provider.
		ContactListTest.rows = new Object[][] {{"Yan", CONTACT}};
		Robolectric.setupContentProvider(ContactListTest.Contacts.class, ContactsContract.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		StaticVar.saveStr(app, "account_activated", "yes");
		StaticVar.saveStr(app, "myphonenumber", ME);
		StaticVar.saveStr(app, "phone_number", new Encryption().encrypt("<SECRET_KEY>", ME));
		// One stored group whose id is "id" followed by its name. It becomes row 0 of the list,
		// ahead of Yan at row 1.
		StaticVar.saveStr(app, "groups", "[{\"groupid\":\"id" + group + "\",\"groupname\":\"" + group + "\"}]");
		// Not the process's first start: no start sync replaces the stored group with the server's.
		StaticVar.JA = new JSONArray();
		list = Robolectric.buildActivity(CustomizedListView.class).setup().get();
	}

	/** Long-press on row 0 (the group) or 1 (Yan), a menu item, and the picker's result. */
	void pick(int row, int item, Intent result) {
		ListView lv = (ListView) list.findViewById(R.id.listviewXYZ);
		// Calls the long-click listener directly with a null view. Only the position chooses the
		// row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Answers whatever the chosen item started for a result, with RESULT_OK and the given
		// data.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	void served(String name) throws Exception {
		// Polls until the server serves the file by name under its images path.
		TestSupport.await(name + " served", () -> fetch("https://server.chatapp.example/images/" + name) != null);
	}

	String started() {
		// Gives the short class name of the next started activity, such as
		// ".ShowMessagesEmoticon". Each call consumes one started activity.
		return shadowOf(list).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void pictureToContact() throws Exception {
		// Row 1 with item 0 sends a picture to Yan. The list names it in pictureName, appends it
		// to JA and saves JA under "messages" straight away.
		pick(1, 0, new Intent().setData(pickable()));
		String name = list.pictureName;
		JSONObject kept = StaticVar.JA.getJSONObject(0);
		assertEquals(CONTACT + " picture " + name, kept.get("receiver") + " " + kept.get("messagetype") + " " + kept.get("messagevalue"));
		assertEquals(StaticVar.JA.toString(), StaticVar.getStr(list, "messages"));
		assertEquals(".ShowMessagesEmoticon", started());
		served(name);
		TestSupport.await("the message", () -> serverLog().contains("sendmessage.php {filename=" + name + ", sender=" + ME + ", receiver=" + CONTACT));
	}

	@Test
	public void pictureToGroup() throws Exception {
		// Creates the stored group on the server before the picture is sent to it.
		TestSupport.post("https://server.chatapp.example/php/savegroup.php", "groupid", "id" + group, "groupname", group, "phone", ME);
		pick(0, 0, new Intent().setData(pickable()));
		String name = list.pictureName;
		// Group pictures go to the end of JG, and JG is saved under "JG".
		JSONObject kept = StaticVar.JG.getJSONObject(StaticVar.JG.length() - 1);
		assertEquals("id" + group + " group_picture " + name, kept.get("receiver") + " " + kept.get("messagetype") + " " + kept.get("messagevalue"));
		assertEquals(StaticVar.JG.toString(), StaticVar.getStr(list, "JG"));
		assertEquals(".ShowGroupMessagesEmot", started());
		served(name);
		TestSupport.await("the message", () -> serverLog().contains("GCM.php {sender=" + ME + ", receiver=id" + group));
	}

	@Test
	public void cameraPhoto() throws Exception {
		// Item 1 is the camera. Its result carries a Bitmap extra named data instead of a Uri.
		pick(1, 1, new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		String name = list.pictureName;
		served(name);
		TestSupport.await("the message", () -> serverLog().contains("sendphoto.php {filename=" + name + ", sender=" + ME + ", receiver=" + CONTACT));
		// The chat screen starts asynchronously here, so the next started activity is peeked until
		// it has a component.
		TestSupport.await("the chat", () -> shadowOf(list).peekNextStartedActivity().getComponent() != null);
		assertEquals(".ShowMessagesEmoticon", started());
	}

	@Test
	public void uploadFile() throws Exception {
		String name = "notes" + System.nanoTime() + ".txt";
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "a file to share");
		Picked.file = file;
		// The reported _data path is not the real file's path, yet the served bytes must still
		// equal the file's.
		Picked.data = "/storage/emulated/0/Download/" + name;
		Robolectric.setupContentProvider(Picked.class, "media");
		// Item 2 uploads a file, and the server keeps the file's display name.
		pick(1, 2, new Intent().setData(Uri.parse("content://media/external/file/7")));
		served(name);
		assertArrayEquals(Files.readAllBytes(file.toPath()), fetch("https://server.chatapp.example/images/" + name));
	}

	@Test
	public void profilePhoto() throws Exception {
		// This menu item starts a picker for the profile photo. Once the upload completes, the
		// stored profile's profilephoto becomes a name ending in .JPG.
		shadowOf(list).clickMenuItem(R.id.action_upload_file2);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(pickable()));
		TestSupport.await("profile", () -> StaticVar.getFromJson(StaticVar.getStr(list, "profile"), "profilephoto").endsWith(".JPG"));
		served(StaticVar.getFromJson(StaticVar.getStr(list, "profile"), "profilephoto"));
	}

	/** The picked image as pickable() gives it, but holding no picture (it decodes to nothing). */
	static Uri unpictured() throws Exception {
		Uri picked = pickable();
		// Same Uri and path, but the bytes are text, so decoding gives no bitmap.
		Files.writeString(Picked.file.toPath(), "no picture");
		return picked;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void noPictureToContactOrGroup() throws Exception {
		// Neither the contact pick nor the group pick decodes, so JA and JG both stay empty and no
		// picture is kept.
		pick(1, 0, new Intent().setData(unpictured()));
		pick(0, 0, new Intent().setData(unpictured()));
		assertEquals(0, StaticVar.JA.length() + StaticVar.JG.length());
		assertNull(StaticVar.pic);
	}

	/** A cancelled pick (no data) sends and keeps nothing, whatever the request. */
	@Test
	public void cancelledPicksDoNothing() throws Exception {
		// Request codes 9, 10, 1, 3 and 0 are each cancelled with null data. None may throw or
		// start anything.
		for (int request : new int[] {9, 10, 1, 3, 0})
			list.onActivityResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(0, StaticVar.JA.length() + StaticVar.JG.length());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertNull(StaticVar.pic);
	}
}
