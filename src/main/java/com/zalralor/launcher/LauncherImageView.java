/*
 * Icon view that shows a cached bitmap immediately. Otherwise it shows the default icon registered
 * for the given controller in ConfigurationManager.activity_icons, fetches the bitmap on a worker
 * thread, and posts imageReady to the handler to display it on the creating thread.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;

public class LauncherImageView extends ImageView {
	
	public static final String TAG = LauncherImageView.class.getName();
	
	private Handler handler = new Handler();
	private String url;
	private Bitmap bitmap;
	private Context context;
		
	public LauncherImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public LauncherImageView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
	}
	
	public void setImageUrl(String url, String controller){
		this.url = url;
		try {
			if(Cache.exists(this.url, context))
				setImageBitmap(Cache.getImage(this.url, context, false));
			else
			{ 
	       
				//set default image initially
				try {
					// A controller without a registered icon throws here and is ignored, which
					// leaves the view empty until the fetch ends.
					setImageResource(ConfigurationManager.activity_icons.get(controller).intValue());
				} catch(Exception ex){}
				
				//get the bitmap on a different thread
				Thread t = new Thread(){
					public void run(){
						bitmap = Cache.getImage(LauncherImageView.this.url, context, false);
						handler.post(imageReady);
						return;
					}
				};
				t.start();
			}
		} catch (Exception ex) { }
	
	}
	
	private Runnable imageReady = new Runnable() {
		public void run() {
			setImageBitmap(bitmap);		
		}
	};
	
}
