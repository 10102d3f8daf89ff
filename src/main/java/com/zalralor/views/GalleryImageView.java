/*
 * Shows a remote image with a progress spinner. setImageUrl either loads a thumbnail first and
 * then the full image, or loads the full image directly. Each load runs Cache.getImage on a new
 * thread and posts the result through the handler. There, the result is applied only if its URL is
 * still current. The thumbnail's arrival triggers the full-size load, and getBitmap exposes the
 * last full image applied.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;

public class GalleryImageView extends RelativeLayout {
	public static final String TAG = GalleryImageView.class.getName();
	
	private ImageView imageView;
	private ProgressBar progress;
	
	private Context context;
	
	private String imageUrl, thumbUrl;
	private Bitmap bitmap, thumbBitmap;
	/**
	 * new Handler() binds to the constructing thread's looper, so the view must be built on the UI
	 * thread for posted results to run there.
	 */
	private Handler handler = new Handler();
	private Runnable imageReady = new Runnable() {
		@Override
		public void run() {
			// A null result leaves the spinner visible. Once hidden, the spinner is never shown
			// again by this class.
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
			// Applied even when the thumbnail failed to load, which clears the image until the
			// full one arrives.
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
	 * Thumbnail-first path. The full image starts loading only after the thumbnail arrives and is
	 * still current.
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
	
	/**
	 * Null until the first full-size load succeeds. While a new URL is loading, it still returns
	 * the previous image.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	private void init() {
		// Inflates with this view as root, so the container's children become this view's children
		// before findViewById runs.
		LayoutInflater.from(context).inflate(R.layout.gallery_image_view_container, this);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	private void setThumb() {
		// Cache lookup may do network or disk work, so it stays off the UI thread; results are
		// posted back, and shown only while their URL is still the view's.
		final String url = thumbUrl;
		Thread t = new Thread() {
			public void run() {
				
				final Bitmap loaded = Cache.getImage(url, context, false);
				handler.post(new Runnable() {
					public void run() {
						if (TextUtils.equals(url, thumbUrl)) {
							thumbBitmap = loaded;
							thumbReady.run();
						}
					}
				});
			}
		};
		
		t.start();
	}
	
	private void setLargeImage() {
		final String url = imageUrl;
		Thread t = new Thread() {
			public void run() {
				
				// Bitmap fields are written on the UI thread only, by the load of the view's
				// current URL.
				final Bitmap loaded = Cache.getImage(url, context, false);
				handler.post(new Runnable() {
					public void run() {
						if (TextUtils.equals(url, imageUrl)) {
							bitmap = loaded;
							imageReady.run();
						}
					}
				});
			}
		};
		
		t.start();
	}
}
