/*
 * Drives the app's first start end to end under Robolectric. The contact list screen hands over to
 * ActivateAccount and finishes. Activation stores the number and reopens the list, which loads the
 * groups. The GCM registration service is then run by hand and must leave a profile holding the
 * number and the registration id. A second test pins down StaticVar's habit of answering the text
 * "null" for anything that is missing.
 */
package net.weldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: a new device is activated, the list opens and the GCM registration reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void activationOpensListAndRegistersWithGcm() throws Exception {
		TestSupport.startServer();
		// Registers StartTest's contacts provider under the contacts authority, so the list screen
		// has a contact source to query.
		Robolectric.setupContentProvider(StartTest.PhoneContacts.class, ContactsContract.AUTHORITY);
		ActivityController<CustomizedListView> start = Robolectric.buildActivity(CustomizedListView.class).setup();
		// On this first start the list screen does not stay: it starts ActivateAccount and
		// finishes itself.
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		assertEquals(ActivateAccount.class.getName(), next.getComponent().getClassName());
		assertTrue(start.get().isFinishing());
		start.destroy();

		// The activation screen is built from the very intent the list started, so any extras it
		// carries reach it.
		ActivateAccount activate = Robolectric.buildActivity(ActivateAccount.class, next).setup().get();
		((EditText) activate.findViewById(R.id.activateCountryCode)).setText("+44");
		((EditText) activate.findViewById(R.id.activatePhoneNumber)).setText("011 555-0101");
		// The click stores the number at once. It is the country code followed by the local number
		// with its leading zero, its space and its dash removed, as the next assertion spells out.
		activate.findViewById(R.id.activateButton).performClick();
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("+44115550101", StaticVar.getStr(ctx, "myphonenumber"));
		assertEquals("yes", StaticVar.getStr(ctx, "account_activated"));
		next = shadowOf(activate).getNextStartedActivity();
		assertEquals(CustomizedListView.class.getName(), next.getComponent().getClassName());

		CustomizedListView list = Robolectric.buildActivity(CustomizedListView.class, next).setup().get();
		assertFalse(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
		// Groups arrive off the main thread, so the test polls until the stored value stops being
		// the text "null". Only then is the adapter count checked.
		TestSupport.await("groups", () -> !StaticVar.getStr(ctx, "groups").equals("null"));
		assertEquals(3, CustomizedListView.getListView(list).getAdapter().getCount());

		Intent registration = null;
		// Drains every service the list started and keeps the last one aimed at GCMIntentService.
		// This is how a call to GCMRegistrar.register becomes visible here.
		for (Intent i; (i = shadowOf(list).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				registration = i;
		assertNotNull("GCMRegistrar.register was not called", registration);
		// Runs the registration intent through the service's onStartCommand by hand. The profile
		// the server sends back is then awaited in storage.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		TestSupport.await("the profile from saveregid.php", () -> !StaticVar.getStr(ctx, "profile").equals("null"));
		String profile = StaticVar.getStr(ctx, "profile");
		assertEquals("+44115550101", StaticVar.getFromJson(profile, "phonenumber"));
		// The stored regid must equal what GCMRegistrar itself reports for this context.
		assertEquals(GCMRegistrar.getRegistrationId(ctx), StaticVar.getFromJson(profile, "regid"));
	}

	/** StaticVar answers the text "null" for what is not there; callers test for it. */
	@Test
	public void staticVarAnswersNullForWhatIsMissing() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("null", StaticVar.getStr(ctx, "never_stored"));
		StaticVar.saveStr(ctx, "stored", "value");
		assertEquals("value", StaticVar.getStr(ctx, "stored"));
		// getFromJson answers "null" for a missing key, for JSON that is not an object, and even
		// for an array of objects that hold the key.
		assertEquals("Ann", StaticVar.getFromJson("{\"contactname\":\"Ann\"}", "contactname"));
		assertEquals("null", StaticVar.getFromJson("{\"contactname\":\"Ann\"}", "email"));
		assertEquals("null", StaticVar.getFromJson("false", "contactname"));
		assertEquals("null", StaticVar.getFromJson("[{\"contactname\":\"Ann\"}]", "contactname"));
	}
}
