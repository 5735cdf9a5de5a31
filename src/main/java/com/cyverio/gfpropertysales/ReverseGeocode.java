/*
 * Turns a location into a one-line address on a worker thread, since Geocoder lookups block. It
 * reports through two handlers: the address goes to uiHandler and a warning text to updateHandler.
 * Each call starts a new thread and returns nothing to the caller.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ReverseGeocode {

	/**
	 * Runs off the calling thread. The address lines, joined with ", ", go to uiHandler as what 1
	 * under "address"; a failure goes to updateHandler with "message" and "iswarning".
	 */
	public static void getAddressFromLocation(final Location location, final Context context, final Handler uiHandler, final Handler updateHandler) {
		Thread t = new Thread() {
			public void run() {
				// Locale.ENGLISH asks for address lines in English, whatever the device language.
				Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
				try {
					List<Address> results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (results != null && results.size() > 0) {
						Address address = results.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							if (i > 0) sb.append(", ");
							sb.append(address.getAddressLine(i));
						}
						Message m = Message.obtain(uiHandler, 1);
						Bundle bundle = new Bundle();
						bundle.putString("address", sb.toString());
						m.setData(bundle);
						m.sendToTarget();
					}
					else {
						HandleMessage(updateHandler, "Address not found");
					}
				} catch (IOException e) {
					Log.e("reverse geocode error", "Impossible to connect to Geocoder", e);
					HandleMessage(updateHandler, "Connection Unavailable");
				}
			}
		};
		t.start();
	}

	private static void HandleMessage(Handler updateHandler, String s) {
		// Built with only the handler, so what stays 0 and only the bundle tells the messages
		// apart.
		Message m = Message.obtain(updateHandler);
		Bundle bundle = new Bundle();
		bundle.putString("message", s);
		bundle.putBoolean("iswarning", true);
		m.setData(bundle);
		m.sendToTarget();
	}
}
