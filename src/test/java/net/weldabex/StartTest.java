/*
 * Drives a first launch under Robolectric, with NATIVE graphics so screens really draw. A fixed
 * contacts provider is registered under the contacts authority before any activity starts. start
 * follows whichever activity the launcher opens and expects the activation screen. thenActivate
 * types a number and runs the GCM service intents the list screen starts, then waits for the
 * server's replies to be stored. show prints each screen's visible texts and saves its decor view
 * as a PNG, and NAME_ASCENDING makes start run before thenActivate.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher CustomizedListView on a new device, with the phone's contacts from
 * PhoneContacts and the server of stubs/server (TestSupport starts it) reached through
 * stubs/hosts. Prints the texts of the screen it lands on and draws it into
 * target/start-screen.png; then the same after the account is activated (target/list-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/** The phone's contacts (ContactsContract has no provider under Robolectric). */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Returning true reports that the provider loaded, so queries reach it.
		 */
		public boolean onCreate() {
			return true;
		}

		/** Name and number of each contact. */
		Object[][] rows() {
			// The numbers are written three ways (spaced international, national with a dash,
			// compact international), so the app meets each form.
			return new Object[][] {{"Alice", "+44 7700 900111"}, {"Bob", "07700 900-222"}, {"Carol", "+447700900333"}};
		}

		/**
		 * The uri, projection, selection and sort order are all ignored: every query returns the
		 * same three rows in these two columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER});
			for (Object[] row : rows())
				c.addRow(row);
			return c;
		}

		/**
		 * The provider is read-only: type, insert, delete and update do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void start() throws Exception {
		// Registration must come before the activity is built, because the contacts are read from
		// it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Activity list = Robolectric.buildActivity(CustomizedListView.class).setup().get();
		Intent next = shadowOf(list).getNextStartedActivity();
		// The class is taken from the started intent's component, so the test follows wherever the
		// launcher went.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		assertEquals(ActivateAccount.class, screen.getClass());
		show(screen, "target/start-screen.png");
	}

	/** Then the user activates this phone's number: the list opens, registers with GCM and asks the server. */
	@Test
	public void thenActivate() throws Exception {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Activity activate = Robolectric.buildActivity(ActivateAccount.class).setup().get();
		((EditText) activate.findViewById(R.id.activateCountryCode)).setText("+44");
		((EditText) activate.findViewById(R.id.activatePhoneNumber)).setText("07700 900000");
		activate.findViewById(R.id.activateButton).performClick();
		// The list screen is built from the intent the activate button started, as the app would
		// open it.
		Activity list = Robolectric.buildActivity(CustomizedListView.class, shadowOf(activate).getNextStartedActivity()).setup().get();
		Intent service;
		// Robolectric only records started services without running them, so each GCMIntentService
		// intent is run by hand; other services are drained and skipped.
		while ((service = shadowOf(list.getApplication()).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		// The wait ends when neither value is the string "null", which marks a reply not yet
		// stored.
		TestSupport.await("the profile (saveregid.php) and the groups (getgroups.php)",
				() -> !StaticVar.getStr(list, "profile").equals("null") & !StaticVar.getStr(list, "groups").equals("null"));
		System.out.println("profile: " + StaticVar.getStr(list, "profile") + "\ngroups: " + StaticVar.getStr(list, "groups"));
		show(list, "target/list-screen.png");
	}

	static void show(Activity screen, String png) throws Exception {
		// setup() has laid out the decor, so its size is non-zero; createBitmap throws on a zero
		// width or height.
		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		// split takes a regex, so the '|' separator that texts appends has to be escaped.
		for (String text : TestSupport.texts(decor).split("\\|"))
			System.out.println("  " + text);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
