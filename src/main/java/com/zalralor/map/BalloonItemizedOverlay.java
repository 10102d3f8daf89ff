package com.zalralor.map;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Itemized overlay that shows an information balloon over a marker when it is tapped. The
 * balloon shows the item's title and snippet and the matching row of the user data; one balloon
 * is made and reused for every item.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	public static final String TAG = BalloonItemizedOverlay.class.getName();

	private final MapView mapView;
	private final int bottomOffset;
	private ArrayList<DataRow> userData;
	private BalloonOverlayView balloonView;
	/**
	 * -1 until the first tap.
	 */
	private int currentIndex = -1;

	/**
	 * @param defaultMarker the marker for every item, with its bounds already set (for example
	 *            by boundCenter); the part of it above the point lifts the balloon clear of it.
	 * @param mapView the map the balloon is shown on.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		Rect bounds = defaultMarker.getBounds();
		// A marker bounded around its point has a negative top. For example, boundCenter on a
		// 40-pixel-high marker gives top -20 and an offset of 20. A marker lying wholly below its
		// point gives 0.
		bottomOffset = Math.max(0, -bounds.top);
	}

	/**
	 * Sets the rows shown in the balloons: row i belongs to item i. The list is kept, not
	 * copied, so rows added to it later are seen.
	 */
	protected void setUserData(ArrayList<DataRow> userData) {
		this.userData = userData;
	}

	/**
	 * Called when the balloon of the item at index is tapped. The base overlay returns false.
	 * 
	 * @return whether the tap was handled.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	/**
	 * Shows the balloon for the item at index, anchored at its point, and centres the map there.
	 * The item must have a user data row.
	 */
	@Override
	protected boolean onTap(int index) {
		Item item = getItem(index);
		GeoPoint point = item.getPoint();
		currentIndex = index;

		// One balloon is made on the first tap and reused for every item after that.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), bottomOffset);
			balloonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// currentIndex is read at click time, so the tap reports the item shown last,
					// not the one the balloon was first made for.
					onBalloonTap(currentIndex);
				}
			});
		}
		// setUserData must have been called with a row at this index, or this throws.
		balloonView.setData(item, userData.get(index));

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
		// A view that already has a parent cannot be added again, so later taps only move it to
		// the new point.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}

		// true consumes the tap.
		mapView.getController().animateTo(point);
		return true;
	}
}
