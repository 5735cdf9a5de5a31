/*
 * Stand-in for com.google.android.maps.MyLocationOverlay of Google's old Maps library. Only the
 * compass switch is called; with no map tiles there is no compass to draw, so it draws nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	/**
	 * Always true here, while the library reports whether a compass could be enabled.
	 */
	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
