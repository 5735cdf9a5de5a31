/*
 * Handles push registration and push messages by writing them to the default shared preferences,
 * under keys prefixed with the app's clean name. Registration also forwards the id to the service,
 * but only when a device id is already stored.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The app's push service, called by the GCM library by its fixed name. The registration id is
 * kept under "_pushkey" and sent to the service once a device id is known; a received message is
 * kept under "_pushmessage" for MainActivity.onResume.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String appName = context.getString(R.string.app_name_clean);
		// commit writes synchronously, so the key is stored before the service call below.
		appSharedPrefs.edit().putString(appName + "_pushkey", registrationId).commit();

		// -1 is the default when no device id has been stored yet, and then nothing is sent here.
		int deviceId = appSharedPrefs.getInt(appName + "_gorilla_deviceid", -1);
		if (deviceId > -1) {
			GorillaServices.updateMobileDeviceId(context.getString(R.string.url),
					context.getResources().getInteger(R.integer.AppInstanceID), deviceId, registrationId, context);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Each message overwrites the previous one, so only the latest unread message is kept.
		appSharedPrefs.edit().putString(context.getString(R.string.app_name_clean) + "_pushmessage",
				intent.getStringExtra("message")).commit();
	}
}
