/*
 * Shows one tour's text and, when it has coordinates, a button that opens a map app at that spot.
 * onCreate reads the body and coordinates from intent extras. A blank body hides the web view, and
 * blank or absent coordinates hide the button container. The button's touch listener follows a
 * whole gesture, so only a press and release with no movement opens the map.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TourInfo extends MoroActivity
{
	public static final String TAG = TourGoing.class.getName();
	private String body;
	private String lat;
	private String lon;
	private WebView webview;
	private ConfigurationManager confMan;	
	private LinearLayout buttonContainer;	
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tour_info);
                		
        confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		Bundle extras 	= getIntent().getExtras();
		body			= extras.getString("com.zalralor.application.body");
		lon				= extras.getString("com.zalralor.application.lon");
		lat				= extras.getString("com.zalralor.application.lat");
	
		webview = (WebView)findViewById(R.id.webview);		
		buttonContainer	= (LinearLayout)findViewById(R.id.button_container);
		
		// A body that is only whitespace counts as empty, so the web view is hidden instead of
		// showing a blank page.
		if (body != null && body.trim().length() > 0)
		{			
			// StringHelper wraps the body in a full HTML page using the configuration; the fixed
			// base URL gives relative references in that page something to resolve against.
			webview.loadDataWithBaseURL("http://www.appvendor.example", StringHelper.getHtmlPage(body, confMan), "text/html", "UTF-8", null);			
		} else {
			webview.setVisibility(View.GONE);
		}
		
		// Both coordinates must be present and non-blank; if either is missing, the whole button
		// container is hidden, not just the button.
		if ((lon != null && lat != null) && (lat.trim().length() > 0 && lon.trim().length() > 0))
		{
			TextView showMap = (TextView) findViewById(R.id.show_map_button);
			showMap.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));  
			showMap.setTextColor(ThemeManager.getButtonTextColor(confMan));
			showMap.setOnTouchListener(new OnViewMapButtonTouchListener());
		} 
		else 
		{
			buttonContainer.setVisibility(View.GONE);
		}		
	}
    
    private class OnViewMapButtonTouchListener implements View.OnTouchListener 
    {
    	private boolean isMoving;
    	@Override
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		
    		
    		// Each new press clears the move flag left by the last gesture and shows the pressed
    		// background.
    		if (event.getAction() == MotionEvent.ACTION_DOWN) 
    		{
    			isMoving = false;
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
            } 
    		else if (event.getAction() == MotionEvent.ACTION_MOVE) 
    		{
                // Any move event, even a tiny one, turns the gesture into a drag, and the release
                // then opens nothing.
                isMoving = true;
            } 
    		else if (event.getAction() == MotionEvent.ACTION_UP) 
    		{
                if (!isMoving) {
                	// The coordinates go in untrimmed, in latitude-then-longitude order; lat
                	// "59.3" and lon "18.1" give "geo:59.3,18.1?z=18", where z is the map zoom
                	// level.
                	String uri = "geo:" + lat + "," + lon + "?z=18";
    			    startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
    			    Uri.parse(uri)));
                }
            	// The normal background comes back whether or not the tap opened the map.
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false)); 
            } 
    		else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
    		{
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
            }
    		// Returning true consumes every event, so this listener also receives the move and up
    		// events of the gesture.
    		return true;		
    	}
    }

	/**
	 * This screen requests no feed, so both data callbacks are empty.
	 */
	@Override
	public void onDataReady(Object data) 
	{				
	}

	@Override
	public void onDataError(Exception e) 
	{
			
	} 
}
