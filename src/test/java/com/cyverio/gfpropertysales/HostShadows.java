package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's side (Robolectric): shadows that let the real TabHost, TabActivity, ActivityGroup and
 * LocalActivityManager code run, so tabs start their content and children see their real parent.
 */
public class HostShadows {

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
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** As the phone answers: the focused view of the activity's window, not a stored field. */
		@Implementation
		protected View getCurrentFocus() {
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
			return false;
		}
	}
}
