/*
 * Robolectric tests of push registration and pushed messages. The test plays Google's push service
 * itself: deliver() runs the app's GCMIntentService on one REGISTRATION or RECEIVE intent. The
 * test then checks three places: the ids StubService recorded, the on-server flag that
 * GCMRegistrar keeps in preferences, and the dialogs the app shows. The app's device id comes from
 * its default preferences and keys StubService's id map. pushAndResume() pauses, delivers and
 * resumes in that order, so each message arrives while the app is in the background.
 */
package com.cyverio.gfpropertysales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubservice.StubService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int deviceId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// -1 means no device id has been stored yet.
		return prefs.getInt("PropertySales_gorilla_deviceid", -1);
	}

	/** The push service's side: it delivers an intent to the app's GCMIntentService. */
	private static void deliver(String action, String extra, String value) {
		Intent intent = new Intent(action).putExtra(extra, value);
		// handleIntent() runs onHandleIntent at once on the test thread, so the registration id or
		// message is processed before the next line runs.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Instrumentation phone(MainActivity main) {
		// Reads the activity's private instrumentation by reflection so the test can fire pause
		// and resume callbacks on the same MainActivity instance.
		return ReflectionHelpers.getField(main, "mInstrumentation");
	}

	/** A message arrives while the app is in the background; the user brings it back. */
	private static AlertDialog pushAndResume(MainActivity main, String message) {
		// Remembered so that the wait below ignores a dialog that was already on screen and
		// returns only one raised by this resume.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		phone(main).callActivityOnPause(main);
		deliver(GCMBaseIntentService.ACTION_RECEIVE, "message", message);
		phone(main).callActivityOnResume(main);
		return AppHost.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && d.isShowing() ? d : null;
		});
	}

	@Test
	public void firstStartRegistersAndTheIdReachesTheService() {
		AppHost.launch();
		// The launch's GCMRegistrar.register() call is seen here as a started service carrying the
		// REGISTER action.
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());

		deliver(GCMBaseIntentService.ACTION_REGISTRATION, GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-1");

		assertEquals("reg-1", StubService.mobileIds().get(deviceId()));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
	}

	@Test
	public void aLaterStartResendsAnIdTheServerHasNotAccepted() {
		AppHost.launch();
		// With the service stopped, the app cannot report reg-2, so the on-server flag stays
		// false.
		StubService.stop();
		deliver(GCMBaseIntentService.ACTION_REGISTRATION, GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-2");
		assertFalse(GCMRegistrar.isRegisteredOnServer(app()));

		// The second start finds a registration id that is not marked on-server and sends it
		// again, now that the service is back.
		AppHost.launch();

		AppHost.waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app()));
		assertEquals("reg-2", StubService.mobileIds().get(deviceId()));
		// The device id stored by the first launch is reused, so no new one is requested.
		assertFalse(StubService.calls().contains("GetDeviceUniqueID"));
	}

	@Test
	public void pushedMessagesShowTheirPendingTasks() {
		MainActivity main = AppHost.launch();

		AlertDialog message = pushAndResume(main, "Open day on Saturday");
		assertEquals("Open day on Saturday", shadowOf(message).getMessage().toString());
		message.dismiss();

		// The service's next task for this device is property GF1003 (Broad Street, Ely).
		AlertDialog property = pushAndResume(main, "Price reduced");
		assertEquals("Price reduced", shadowOf(property).getMessage().toString());
		// Moving to tab 1 first means the tab check below shows that the positive button itself
		// returned the app to the search tab.
		AppHost.tab(main, 1);
		property.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(0, main.getTabHost().getCurrentTab());
		SearchActivityGroup group = (SearchActivityGroup) main.getCurrentActivity();
		PropertyDetailsActivity details = (PropertyDetailsActivity) group.getCurrentActivity();
		AppHost.waitUntil(() -> "Broad Street, Ely".equals(
				((TextView) details.findViewById(R.id.addresslabel)).getText().toString()));

		// No task is left; a resume without a new message asks nothing.
		AlertDialog apology = pushAndResume(main, "Another");
		// With no task left on the service, the resume ends in this apology instead of the pushed
		// text.
		assertTrue(shadowOf(apology).getMessage().toString().startsWith("Could not connect to the notification service"));
		apology.dismiss();
		// A resume with no new message must make no service call and raise no dialog; the call
		// count and the latest dialog should both stay unchanged.
		int calls = StubService.calls().size();
		phone(main).callActivityOnResume(main);
		AppHost.idle();
		assertEquals(calls, StubService.calls().size());
		assertSame(apology, ShadowAlertDialog.getLatestAlertDialog());
	}
}
