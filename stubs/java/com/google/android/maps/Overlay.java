/*
 * Stand-in for com.google.android.maps.Overlay of Google's old Maps library: something drawn
 * over a MapView that may answer a tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by the MapView for a tap at p; true when the overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
