/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

/**
 * A point on the earth in microdegrees (degrees times 1,000,000), e.g. 37.5 is 37500000.
 */
public class GeoPoint {

	/**
	 * This GeoPoint has no equals or hashCode, unlike the Google Maps one, so points compare by
	 * reference.
	 */
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
