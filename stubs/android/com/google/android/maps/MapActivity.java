/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView; it adds nothing to Activity but the route question.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity is showing route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
