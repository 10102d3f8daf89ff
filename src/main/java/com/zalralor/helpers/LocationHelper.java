/*
 * Tracks the device's latitude and longitude using the first enabled location provider. The
 * constructor registers the listener and fills the coordinates from that provider's last known
 * fix. Later fixes arrive through the listener, which writes the same two fields the getters
 * return. Callers end the updates with stopLocationUpdates.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.app_854.R;

import java.util.List;

public class LocationHelper {
	/**
	 * Both coordinates stay 0.0 until a fix arrives.
	 */
	private double lat;
	private double lon;
	public static final String TAG = LocationHelper.class.getName();
	private LocationListener onLocationChange = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}

		public void onProviderDisabled(String provider) {
			
		}

		public void onProviderEnabled(String provider) {
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};
	
	private LocationManager myLocationManager;

	public LocationHelper(Context context){
		myLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = myLocationManager.getProviders(true); 
		
		if(!providers.isEmpty()){
			// Updates come from the first provider in the enabled list, at most every 10000 ms and
			// only after 10000 m of movement.
			myLocationManager.requestLocationUpdates(providers.get(0), 10000, 10000, onLocationChange);
			try{
				Location loc = myLocationManager.getLastKnownLocation(providers.get(0));
				// A null last known location makes updateLocation throw; the catch absorbs it and
				// the coordinates stay at 0.0.
				updateLocation(loc);
			}catch(NullPointerException npe){
				
			}
		}else{
			Toast.makeText(context, context.getString(R.string.error_gps_disabled), Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	
	public double getLon(){
		return lon;
	}
	
	public double getLat(){
		return lat;
	}
	
	public void stopLocationUpdates(){
		myLocationManager.removeUpdates(onLocationChange);
	}
	
	private void updateLocation(Location loc){
		lon = loc.getLongitude();
		lat = loc.getLatitude();
	}

}
