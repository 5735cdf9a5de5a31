/*
 * Robolectric shadows the tests install. The TabHost, TabSpec, ActivityGroup and TabActivity
 * shadows declare no methods of their own. ParentActivity answers getParent from the real mParent
 * field and getCurrentFocus from the window, so child activities inside groups see their real
 * parent. HostGeocoder resolves names and fixes from a fixed two-town table, and NoSdkSandbox
 * reports every intent as outside the SDK sandbox.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side (Robolectric): shadows that let the real TabHost, TabActivity, ActivityGroup and
 * LocalActivityManager code run, so tabs start their content and children see their real parent,
 * and the phone's geocoder.
 */
public class HostShadows {

	/** The phone's geocoder, knowing two towns both ways (ShadowGeocoder answers one instance only). */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Rows pair with NAMES by index as latitude then longitude.
		 */
		static final double[][] TOWNS = { { 52.3986, 0.2624 }, { 52.2053, 0.1218 } };
		static final String[] NAMES = { "Ely", "Cambridge" };

		static List<Address> town(int i) {
			Address a = new Address(Locale.UK);
			a.setAddressLine(0, NAMES[i]);
			a.setLatitude(TOWNS[i][0]);
			a.setLongitude(TOWNS[i][1]);
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// A name matches only as a prefix followed by a comma. For example, "Ely, Cambs" gives
			// Ely, while a bare "Ely" gives an empty list. max is ignored, and the result never
			// holds more than one address.
			for (int i = 0; i < NAMES.length; i++)
				if (name.startsWith(NAMES[i] + ","))
					return town(i);
			return new ArrayList<Address>();
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// A fix matches a town within 0.05 degrees on both axes, and the first match wins. For
			// example, 52.3985,0.263 is 0.0001 and 0.0006 from Ely, and 52.195,0.133 is about
			// 0.0103 and 0.0112 from Cambridge.
			for (int i = 0; i < NAMES.length; i++)
				if (Math.abs(lat - TOWNS[i][0]) < 0.05 && Math.abs(lon - TOWNS[i][1]) < 0.05)
					return town(i);
			return new ArrayList<Address>();
		}
	}

	@Implements(TabHost.class)
	public static class PlainTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the private mParent field by reflection, so the parent is whatever the real
			// framework code stored.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** As the phone answers: the focused view of the activity's window, not a stored field. */
		@Implementation
		protected View getCurrentFocus() {
			// A null window gives null rather than failing.
			return realActivity.getWindow() == null ? null : realActivity.getWindow().getCurrentFocus();
		}
	}

	@Implements(ActivityGroup.class)
	public static class PlainActivityGroup extends ParentActivity {
	}

	@Implements(TabActivity.class)
	public static class PlainTabActivity extends ParentActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent counts as outside the sandbox.
			return false;
		}
	}
}
