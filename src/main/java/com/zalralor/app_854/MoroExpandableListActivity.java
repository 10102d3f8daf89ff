/*
 * Base for expandable-list screens with the same startup as MoroActivity. It applies the tier's
 * fullscreen and orientation rules, reads categoryId from the intent with "0" as fallback, and
 * keeps portrait on configuration changes below tier 2. It supplies empty data callbacks. Unlike
 * MoroActivity, it never requests the progress-spinner window feature.
 */
package com.zalralor.app_854;

import android.app.ExpandableListActivity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

public abstract class MoroExpandableListActivity extends ExpandableListActivity implements OnDataReadyListener {
	
	protected String categoryId;
	private ConfigurationManager confMan;		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
    	

		// Tier 2 runs fullscreen with sensor rotation, and every other tier is fixed to portrait.
		if (confMan.getTier() == 2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	
		// With no extras the bundle is null, and the catch sets categoryId to "0".
		Bundle bundle = this.getIntent().getExtras();
		try {
			categoryId = bundle.getString("com.zalralor.application.categoryId");
			if (categoryId == null) {
				categoryId = "0";
			}
		} catch (Exception ex) {
			categoryId = "0";
		}

	}
	
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Below tier 2, portrait is requested again after each configuration change.
        if (confMan.getTier() < 2)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	/**
	 * Empty defaults for subclasses to override.
	 */
	public void onDataError(Exception e, String type) {
		
	}

	public void onDataReady(Object data) {
		
	}

	public void onDataError(Exception e) {
		
	}
	
	

}
