package com.cyverio.gfpropertysales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		int deviceId = prefs().getInt("PropertySales_gorilla_deviceid", -1);
		assertTrue(deviceId > -1);
		assertEquals(deviceId, main.getDeviceId());
		for (String cache : new String[] { "defaultlocations", "propertytypes", "branches", "social_pages" }) {
			assertTrue(cache, prefs().getString("PropertySales_gorilla_" + cache, "").contains("VersionHash"));
		}
		assertEquals(2, main.getBranches().size());
	}

	@Test
	public void aStoredDeviceIdIsKept() {
		prefs().edit().putInt("PropertySales_gorilla_deviceid", 42).commit();

		MainActivity main = AppHost.launch();

		assertEquals(42, main.getDeviceId());
		assertFalse(StubService.calls().contains("GetDeviceUniqueID"));
	}
}
