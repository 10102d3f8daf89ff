/*
 * Map screen base that only supplies empty OnDataReadyListener callbacks; unlike the other shown
 * bases, it applies no tier window setup and has no categoryId.
 */
package com.zalralor.app_854;

import com.google.android.maps.MapActivity;
import com.zalralor.cache.OnDataReadyListener;

public abstract class MoroMapActivity extends MapActivity implements OnDataReadyListener {
	
	public static final String TAG = MoroMapActivity.class.getName();
	
	public void onDataError(Exception e, String type) {
	}
	
	public void onDataReady(Object data) {
		
	}

	public void onDataError(Exception e) {
	}
	


}
