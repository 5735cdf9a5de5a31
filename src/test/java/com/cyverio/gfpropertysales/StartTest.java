/*
 * Robolectric tests of the splash and first start. One test checks that a launch fetches and
 * stores the device id, fills the preference caches and opens the five tabs with search first.
 * Another checks that no data connection gives a warning and no launch. The last checks that a
 * device id already in preferences is kept without asking the service again. All of this state is
 * read from the app's default preferences.
 */
package com.cyverio.gfpropertysales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubservice.StubService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashFetchesDeviceIdAndCachesThenOpensTheTabs() {
		MainActivity main = AppHost.launch();

		String[] labels = { "Search", "Favourites", "About Us", "Extras", "Contact" };
		for (int i = 0; i < labels.length; i++) {
			TextView title = (TextView) main.getTabWidget().getChildTabViewAt(i).findViewById(R.id.title);
			assertEquals(labels[i], title.getText().toString());
		}
		assertTrue(AppHost.tab(main, 0) instanceof SearchActivityGroup);
		assertTrue(((SearchActivityGroup) main.getCurrentActivity()).getCurrentActivity() instanceof PropertySearchActivity);

		// The device id is stored under this key; -1 stands for none.
		int deviceId = prefs().getInt("PropertySales_gorilla_deviceid", -1);
		assertTrue(deviceId > -1);
		assertEquals(deviceId, main.getDeviceId());
		// Each cache is stored as text under the PropertySales_gorilla_ prefix. The test takes a
		// VersionHash entry as proof that the service answer was saved.
		for (String cache : new String[] { "defaultlocations", "propertytypes", "branches", "social_pages" }) {
			assertTrue(cache, prefs().getString("PropertySales_gorilla_" + cache, "").contains("VersionHash"));
		}
		assertEquals(2, main.getBranches().size());
		// The splash still listens for signal strengths after also asking for service state.
		TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE, shadowOf(telephony).getEventFlags());
	}

	@Test
	public void aWifiOnlyDeviceWithNoConnectionIsWarnedAndNotLaunched() {
		// This test opens the splash itself rather than using AppHost.launch(), so it starts the
		// stub service first.
		StubService.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network and a disconnected wifi network leave the app with no data connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		SplashActivity splash = AppHost.startSplash();

		AlertDialog warning = AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Connection Warning", shadowOf(warning).getTitle());
		assertEquals("No Wifi or Mobile connection can be found, please gain a data connection and try again.", shadowOf(warning).getMessage());
		// The splash stops at the warning and starts no activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aStoredDeviceIdIsKept() {
		// Stored before launch, so the splash finds an id and must not request another from the
		// service.
		prefs().edit().putInt("PropertySales_gorilla_deviceid", 42).commit();

		MainActivity main = AppHost.launch();

		assertEquals(42, main.getDeviceId());
		assertFalse(StubService.calls().contains("GetDeviceUniqueID"));
	}
}
