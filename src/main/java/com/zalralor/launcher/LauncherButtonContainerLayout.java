/*
 * Holds a launcher button's background image and color overlay. setBackgroundUrl shows a cached
 * image at once; otherwise it shows the theme's navigation background and loads the image on a
 * worker thread. That thread posts imageReady or imageNotReady to the handler, so view changes
 * happen on the thread that created the view.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class LauncherButtonContainerLayout extends RelativeLayout  {
	
	public static final String TAG = LauncherButtonContainerLayout.class.getName();
	
	private Context context;
	private Handler handler = new Handler();
	/**
	 * Shared by every retry and never reset, so the limit applies over the whole life of the view.
	 */
	private int requestCounter = 0;
	private String url;
	private Drawable drawable;
	
	public LauncherButtonContainerLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setBackgroundUrl(String url){
		try {
			this.url = url;
	
			if(Cache.exists(url, context))
				setBackgroundDrawable(Cache.getDrawable(url, context, false));
			else {
				
				setBackgroundDrawable(ThemeManager.getNavigationBackground(ConfigurationManager.getConfig(context), false));
				Thread t = new Thread(){
					public void run(){
						 // Reads the field when the thread runs, so it loads whatever URL was set
						 // last.
						 drawable = Cache.getLauncherDrawable(LauncherButtonContainerLayout.this.url, context);
						 if(drawable == null)
							 handler.post(imageNotReady);
						 else
							 handler.post(imageReady);
						 return;
					}
				};
				
				t.start();
			}
		} catch(Exception e){}
	}

	private Runnable imageReady = new Runnable()
	{
		public void run() {
			setBackgroundDrawable(drawable);		
		}
	};
	
	private Runnable imageNotReady = new Runnable()
	{
		public void run() {
			// The counter starts at 0 and is checked before it grows, so at most four retries
			// follow the first attempt.
			if(requestCounter <= 3){
				setBackgroundUrl(url);
				requestCounter++;
			}		
		}
	};
	
	public void setOverlay(int color){
		
		LinearLayout ll = new LinearLayout(context);
		// Fills the container, and children added afterward draw on top of it.
		ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setBackgroundColor(color);
		addView(ll);

	}
}
