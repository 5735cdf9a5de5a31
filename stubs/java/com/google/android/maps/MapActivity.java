/*
 * Stand-in for com.google.android.maps.MapActivity of Google's old Maps library: the activity
 * base that hosts a MapView. Here it is a plain Activity.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
