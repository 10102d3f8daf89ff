/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

/**
 * Something drawn over a MapView. The stand-in draws nothing; it only answers taps.
 */
public abstract class Overlay {

	/**
	 * Called when the map is tapped at the point p. Returns whether this overlay handled the tap;
	 * the base overlay never does.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
