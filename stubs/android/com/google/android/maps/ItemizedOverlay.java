/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of markers. Subclasses supply the items through size() and createItem(int); the
 * overlay only knows them after populate().
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * @param defaultMarker the marker drawn for every item (the stand-in draws nothing).
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/**
	 * Sets the drawable's bounds to its intrinsic size, centred on (0, 0), so the marker's
	 * middle sits on the item's point. Returns the same drawable.
	 */
	protected static Drawable boundCenter(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return balloon;
	}

	/**
	 * Reads the items again: createItem(i) for every i below size(), kept in that order. Must be
	 * called after the subclass's items change.
	 */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Returns the item at index i; called only from populate().
	 */
	protected abstract Item createItem(int i);

	/**
	 * The number of items the subclass has.
	 */
	public abstract int size();

	/**
	 * The item at position as of the last populate().
	 */
	public final Item getItem(int position) {
		return items.get(position);
	}

	/**
	 * Called when the item at index is tapped. Returns whether the tap was handled; the base
	 * overlay returns false.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap on the map at p, as the map delivers it (the one way a test taps a marker): taps the
	 * first item at p through onTap(int). Returns false when no item is at p.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint at = items.get(i).getPoint();
			// Only the exact point matches, unlike Google Maps, which hit-tests the tap against
			// each marker's drawn bounds.
			if (at.getLatitudeE6() == p.getLatitudeE6() && at.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
