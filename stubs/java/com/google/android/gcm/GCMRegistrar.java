/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves.
 * It keeps the registration id and the on-server flag on the device, in the app's own
 * preferences. Google's push service itself is not rebuilt: register() sends the registration
 * request that service would answer, and the answer (a registration id) and later messages reach
 * the app through GCMBaseIntentService, delivered by the host.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public final class GCMRegistrar {

	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Throws when the device is too old for the push service. */
	public static void checkDevice(Context context) {
		// Only the API level is checked in this stub; Google's library also throws when the Google
		// Services Framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Asks the push service for a registration id; it answers through GCMBaseIntentService. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("app", context.getPackageName());
		intent.putExtra("sender", String.join(",", senderIds));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		// This flag never expires in this stub, unlike Google's library, which reads it as false
		// once its on-server lifespan has passed.
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
