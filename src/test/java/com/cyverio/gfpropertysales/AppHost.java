/*
 * launch starts and resets the stub service, then launchAgain runs the splash and starts
 * MainActivity from the intent the splash sent. All waiting goes through waitFor, which runs the
 * main looper and polls until the app's threads produce a value or 20 seconds pass. tab and child
 * fetch the activity a test should look at next, and the text helpers read a TextView by id.
 */
package com.cyverio.gfpropertysales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubservice.StubService;

/**
 * The host's part of a run (here Robolectric stands in for the phone): starts the replacement web
 * service, launches SplashActivity as the launcher does, gives the telephony signal reading the
 * splash waits for, and starts the MainActivity that the splash asks for.
 */
public class AppHost {

	/**
	 * Upper bound, in milliseconds, for each waitFor call.
	 */
	static final long TIMEOUT_MS = 20000;

	/** Launches the app from SplashActivity and returns the MainActivity it opens. */
	public static MainActivity launch() {
		StubService.start();
		// Only launch resets the service; launchAgain alone keeps whatever a test changed.
		StubService.reset();
		return launchAgain();
	}

	/** Launches the app again, against the service as it now is (changed data, or stopped). */
	public static MainActivity launchAgain() {
		SplashActivity splash = startSplash();
		// Null until the splash asks for MainActivity, so waitFor keeps running the looper until
		// it does.
		Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		return startActivity(MainActivity.class, main);
	}

	/** Launches SplashActivity and gives it the signal reading it waits for. */
	public static SplashActivity startSplash() {
		// Installed before any activity runs, so the app's parsers process namespaces.
		AndroidSaxParserFactory.install();
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept so the wait below can tell the splash's new listener from whatever was registered
		// earlier.
		PhoneStateListener before = shadowOf(telephony).getListener();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The phone's telephony registry answers a new signal listener with the current reading.
		PhoneStateListener listener = waitFor(() -> shadowOf(telephony).getListener() != before ? shadowOf(telephony).getListener() : null);
		listener.onSignalStrengthsChanged(new SignalStrength());
		return splash;
	}

	/** Starts an activity that the app asked for, as the phone's activity manager would. */
	public static <T extends Activity> T startActivity(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Selects a tab and returns the activity it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		// Runs the looper so the newly chosen tab's activity is created and resumed before it is
		// read.
		idle();
		return (T) main.getCurrentActivity();
	}

	/** Waits until a tab group shows a child of the given type, and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T child(Activity group, Class<T> type) {
		return waitFor(() -> {
			// The group's local activity manager tracks the child it shows. A child of another
			// type gives null, and the wait goes on.
			Activity a = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
			return type.isInstance(a) ? (T) a : null;
		});
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Runs the main looper until the app's background work has given a value. */
	public static <T> T waitFor(Supplier<T> value) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			T result = value.get();
			// Accepting any non-null value except false lets the same loop wait for an object or,
			// through waitUntil, for a condition to turn true.
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// A short pause between polls gives background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitUntil(BooleanSupplier condition) {
		waitFor(() -> condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
