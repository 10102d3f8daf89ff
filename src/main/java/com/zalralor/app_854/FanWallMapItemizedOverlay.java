/*
 * Keeps the map markers and the comment rows behind them in two lists that always grow together.
 * Index i in one list therefore matches index i in the other.
 */
package com.zalralor.app_854;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.map.BalloonItemizedOverlay;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FanWallMapItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	
	public static final String TAG = FanWallMapItemizedOverlay.class.getName();
	
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public FanWallMapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenter(defaultMarker), mapView);
	}
	
	public void addOverlay(OverlayItem overlay, DataRow item) {
		m_overlays.add(overlay);
		items.add(item);
	    super.setUserData(items);
	    // populate makes the base overlay re-read size and createItem, so it must follow each add
	    // for the new marker to be drawn.
	    populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int position) {
		return true;
	}
}
