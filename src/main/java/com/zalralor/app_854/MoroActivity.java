/*
 * Base for the app's plain activities. At creation it applies the tier's window setup and reads
 * the category id from the launching intent. It also supplies empty OnDataReadyListener callbacks,
 * so subclasses override only the ones they need. Tier 2 gets fullscreen with sensor rotation, and
 * other tiers are held in portrait, which onConfigurationChanged requests again.
 */
package com.zalralor.app_854;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

public abstract class MoroActivity extends Activity implements OnDataReadyListener {
	
	public static final String TAG = MoroActivity.class.getName();
	/**
	 * This activity's category id, from the intent.
	 */
	protected String categoryId;
	private ConfigurationManager confMan;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	confMan = ConfigurationManager.getConfig(this.getApplicationContext());
    	
		// These window settings run in onCreate before any subclass calls setContentView, which
		// requestWindowFeature requires.
		if (confMan.getTier() == 2) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	
		// getExtras returns null when the intent has no extras, and the catch turns the resulting
		// NullPointerException, like any other failure, into "0".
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
        // Tiers below 2 request portrait again on each configuration change delivered to the
        // activity.
        if (confMan.getTier() < 2)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
	/**
	 * Empty defaults so subclasses override only the callbacks they need.
	 */
	public void onDataError(Exception e, String type) {
	}
	
	public void onDataReady(Object data) {
		
	}

	public void onDataError(Exception e) {
	}
    
}
