package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;

/**
 * Image view that loads its bitmap on a background thread and shows a spinner until the full image
 * arrives.
 */
public class GalleryImageView extends RelativeLayout {
	public static final String TAG = GalleryImageView.class.getName();
	
	private ImageView imageView;
	private ProgressBar progress;
	
	private Context context;
	
	private String imageUrl, thumbUrl;
	private Bitmap bitmap, thumbBitmap;
	private Handler handler = new Handler();
	/**
	 * Runs on the UI thread via handler; a failed load leaves the spinner showing.
	 */
	private Runnable imageReady = new Runnable() {
		@Override
		public void run() {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				progress.setVisibility(ProgressBar.GONE);
			}
		}
	};
	
	// Shows the thumbnail first, then starts loading the full-size image
	private Runnable thumbReady = new Runnable() {
		@Override
		public void run() {
			imageView.setImageBitmap(thumbBitmap);
			setLargeImage();
		}
	};
	
	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	 * With a thumbnail URL the thumb is loaded first, then the full image, one after the other.
	 */
	public void setImageUrl(String url, String thumbUrl) {
		this.imageUrl = url;
		this.thumbUrl = thumbUrl;
		setThumb();
	}
	
	public void setImageUrl(String url) {
		this.imageUrl = url;
		setLargeImage();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Inflates the layout into this view; must run before any URL is set.
	 */
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.gallery_image_view_container, this);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	private void setThumb() {
		// Cache lookup may do network or disk work, so it stays off the UI thread; results are
		// posted back.
		Thread t = new Thread() {
			public void run() {
				
				thumbBitmap = null; 
				thumbBitmap = Cache.getImage(thumbUrl, context, false);
				handler.post(thumbReady);
			}
		};
		
		t.start();
	}
	
	private void setLargeImage() {
		Thread t = new Thread() {
			public void run() {
				
				// Bitmap fields are written from worker threads and read on the UI thread without
				// synchronization.
				if (bitmap != null) {
					bitmap = null;
				}
				
				bitmap = Cache.getImage(imageUrl, context, false);
				handler.post(imageReady);
			}
		};
		
		t.start();
	}
}
