/*
 * Shows images with a reflection that GraphicsHelper.makeRefelctedImageView builds from the gap,
 * length, start color and end color. Every constructor calls init, so the helper exists before any
 * load. setImageUrl shows a reflected loading drawable at once, loads the real image from Cache on
 * a new thread and posts the result back through a Handler. Results for a replaced URL are
 * dropped. imageReady builds the reflected image and recycles the source bitmap.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;

public class ThreadedImageViewReflection extends ImageView {
	public static final String TAG = ThreadedImageViewReflection.class.getName();
	private Context context;
	
	private Handler handler = new Handler();
	private String url;
	private Bitmap bitmap;
	private GraphicsHelper gh;
	
	/**
	 * Default reflection settings; the colors are ARGB, fading from white at alpha 0x35 to fully
	 * transparent white.
	 */
	private int gap = 4;
	private int length = 2;
	private int startColor = 0x35ffffff;
	private int endColor = 0x00ffffff;
	
	private Runnable imageReady = new Runnable() {
		
		public void run() {
			// Any exception, including one from a null bitmap, is swallowed, leaving the reflected
			// loading image on screen.
			try{
				setImageBitmap(gh.makeRefelctedImageView(bitmap, gap, length, startColor, endColor));
				// The source is recycled once the reflected copy is set; the bitmap field still
				// refers to it.
				bitmap.recycle();
			}
			catch(Exception ex){}
		}
	};
	
	
	public ThreadedImageViewReflection(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public ThreadedImageViewReflection(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ThreadedImageViewReflection(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * The placeholder uses the gap, length and colors as they are at call time; changing them
	 * later only affects the final image. A load whose URL a newer call has replaced is not shown.
	 */
	public void setImageUrl(final String url) {
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading);
		setImageBitmap(gh.makeRefelctedImageView(tempBitmap, gap, length, startColor, endColor));
		
		this.url = url;
		Thread t = new Thread(){
			public void run(){
				final Bitmap loaded = Cache.getImage(url, context, false);
				handler.post(new Runnable() {
					public void run() {
						if (TextUtils.equals(url, ThreadedImageViewReflection.this.url)) {
							bitmap = loaded;
							imageReady.run();
						}
					}
				});
			}
		};
		t.start();
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	private void init() {
		gh = new GraphicsHelper(context);
	}
	
	public void setGap(int gap) {
		this.gap = gap;
	}
	
	public void setReflectionLenght(int length) {
		this.length = length;
	}
	
	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}
}
