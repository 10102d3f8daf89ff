/*
 * Loads fan wall comments for one sorting type and shows them as map markers. onResume asks the
 * cache for the feed each time the screen comes back, and the cache answers through onDataReady or
 * onDataError. Results reach the UI thread through a Handler created in onCreate. There,
 * commentsReady builds a balloon overlay from the rows whose coordinates parse, then centres the
 * map.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Map tab that places each fan wall comment with coordinates as a marker, then centers the map on
 * the first marker.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FanWallMap extends MoroMapActivity {
	
	public static final String TAG = FanWallMap.class.getName();
	
	private MapView mapView;
	private List<Overlay> mapOverlays;
	private Drawable drawable;
	private FanWallMapItemizedOverlay itemizedOverlay;
	private ArrayList<DataRow> comments;
	private ConfigurationManager confMan;
	private String deviceId;
	private Handler handler;
	private CommentsDataModel dataModel;
	private int sortingType;
	private MapController mapController;
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanwall_map);
		comments = new ArrayList<DataRow>();
		handler = new Handler();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		// The starting intent must carry the sortingType extra, which FanWallMaps supplies. If the
		// intent has no extras, this line throws NullPointerException.
		sortingType = this.getIntent().getExtras().getInt("com.zalralor.application.sortingType");
	}
	
	protected void onResume() {
		super.onResume();
		// The feed is requested in onResume rather than onCreate, so it is fetched again whenever
		// the screen returns to the foreground.
		String url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId()), "0", sortingType, deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this);
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object o) {
		dataModel = (CommentsDataModel) o;
		comments = dataModel.getCommentsUnique();
		// An empty result posts nothing and leaves the map as it was. Otherwise the overlay work
		// moves to the thread that created handler, which is the UI thread.
		if(comments.size() > 0){
			handler.post(commentsReady);
		}
	}

	private Runnable commentsReady = new Runnable() {
		public void run() {
			drawable = getResources().getDrawable(R.drawable.marker);
			itemizedOverlay = new FanWallMapItemizedOverlay(drawable, mapView);
			Iterator<DataRow> it = comments.iterator();
			while(it.hasNext()){
				try { 
					DataRow comment = it.next();
					// Coordinates become integer microdegrees, so a lat of "51.5" gives 51500000.
					// A missing or non-numeric lat or lon throws inside the try, and that row is
					// skipped with only a stack trace.
					GeoPoint comPoint = new GeoPoint((int) (Double.parseDouble(comment.getValue("lat")) * 1000000) ,(int) (Double.parseDouble(comment.getValue("lon")) * 1000000));
					OverlayItem overlayitem = new OverlayItem(comPoint, comment.getValue("nickname"), comment.getValue("body"));
					itemizedOverlay.addOverlay(overlayitem, comment);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			mapOverlays = mapView.getOverlays();
			mapOverlays.add(itemizedOverlay);
			// Centres on the first comment that has a location.
			mapController = mapView.getController();
			if (itemizedOverlay.size() > 0) mapController.animateTo(itemizedOverlay.getItem(0).getPoint());
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
		}
	};
}
