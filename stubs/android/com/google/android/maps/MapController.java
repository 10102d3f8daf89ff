/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

/**
 * Moves the map of one MapView; got from MapView.getController().
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on point. The stand-in moves at once, without animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
