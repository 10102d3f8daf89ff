/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map. The stand-in draws no tiles: it holds its overlays, its centre and its child views
 * (such as balloons), which are laid out as in a FrameLayout, not at their points.
 */
public class MapView extends FrameLayout {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint mapCenter = new GeoPoint(0, 0);

	/**
	 * Used by XML inflation; android:apiKey, if given, is not needed.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether the map shows its own zoom buttons; the stand-in shows none.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * The overlays, bottom first. The list is the map's own, so adding to it adds an overlay.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The point the map is centred on: (0, 0) until the controller moves it.
	 */
	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	void setMapCenter(GeoPoint point) {
		mapCenter = point;
	}

	/**
	 * Layout parameters of a child view pinned to a point on the map, with the child's
	 * alignment to that point. The stand-in keeps both but lays the child out as a FrameLayout
	 * would.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		/** The child's bottom centre is at the point. */
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
