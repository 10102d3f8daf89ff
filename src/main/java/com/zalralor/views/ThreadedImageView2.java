/*
 * Wraps an inflated layout holding an image and a progress bar; init must run before the other
 * methods, because they use the views it looks up. setImageUrl clears the image, shows the
 * progress bar and loads from Cache on a new thread. The result is posted back through a Handler
 * and dropped if the URL has since changed. imageReady hides the progress bar and shows the
 * bitmap, rounded when a corner radius is set, or else a fallback drawable scaled with
 * CENTER_INSIDE.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;

public class ThreadedImageView2 extends LinearLayout {
	
	public static final String TAG = ThreadedImageView2.class.getName();
	private Context context;
	
	private LayoutInflater inflater;
	private Handler handler = new Handler();
	private String url;
	private Bitmap bitmap;
	private ImageView imageView;
	private ProgressBar progress;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	/**
	 * -1 means no default is set and selects the photos drawable; setting -1 again restores that
	 * choice.
	 */
	private int defaultImageResource = -1;
	/**
	 * null keeps square corners; any value is passed as the radius to GraphicsHelper.
	 */
	private Float roundedCorner;

	
	private Runnable imageReady = new Runnable() {
		
		public void run() {
			progress.setVisibility(View.GONE);
			if(bitmap != null){
				if (roundedCorner != null) {
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCorner));
				} else {
					imageView.setImageBitmap(bitmap);
				}
				progress.setVisibility(View.GONE);
			}
			else{
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				if(defaultImageResource != -1){
					imageView.setImageResource(defaultImageResource);
				} else {
					imageView.setImageResource(R.drawable.photos);
				}
			}
		}
	};

	
	public ThreadedImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ThreadedImageView2(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * A null padding or background color leaves that property unchanged. A null width or height
	 * becomes WRAP_CONTENT; a given value is converted by GraphicsHelper according to screen
	 * density. The scale type is applied here, so setScaleType must be called before init to take
	 * effect.
	 */
	public void init(Integer padding, Integer bgColor, Integer width, Integer height){
		if (padding != null) this.setPadding(padding, padding, padding, padding);
		if (bgColor != null) this.setBackgroundColor(bgColor);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so its layout params are set explicitly before
		// it is added.
		RelativeLayout threadedLayout = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		
		int _width;
		if(width != null) {
			_width = GraphicsHelper.getScaledSizeBasedOnDensity(width, context);
		} else {
			_width = LayoutParams.WRAP_CONTENT;
		}
		
		int _height;
		if(height != null) {
			_height = GraphicsHelper.getScaledSizeBasedOnDensity(height, context);
		} else {
			_height = LayoutParams.WRAP_CONTENT;
		}
		
		threadedLayout.setLayoutParams(new LayoutParams(_width, _height));		
		
		progress = (ProgressBar) threadedLayout.findViewById(R.id.threaded_image_progress);
		imageView = (ImageView) threadedLayout.findViewById(R.id.image);
		imageView.setScaleType(scaleType);
		this.addView(threadedLayout);
	}
	
	/**
	 * Every call reloads, even for the same URL. A load whose URL a newer call has replaced is
	 * not shown.
	 */
	public void setImageUrl(final String url) {
		// The old image is cleared at once, so it is not shown while the new URL loads.
		imageView.setImageBitmap(null);
		progress.setVisibility(View.VISIBLE);
		this.url = url;
		Thread t = new Thread() {
			public void run(){
				final Bitmap loaded = Cache.getImage(url, context, false);
				handler.post(new Runnable() {
					public void run() {
						// TextUtils.equals also treats two nulls as equal, so a load started with
						// a null URL is still shown while the URL stays null.
						if (TextUtils.equals(url, ThreadedImageView2.this.url)) {
							bitmap = loaded;
							imageReady.run();
						}
					}
				});
			}
		};
		t.start();
	}
	
	public void setRoundedCorner(Float roundedCorner) {
		this.roundedCorner = roundedCorner;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	
	/**
	 * INVISIBLE keeps the image's layout space; setVisible shows the image again but does not
	 * bring back the progress bar.
	 */
	public void setInvisible() {
		imageView.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
	}
	
	public void setVisible() {
		imageView.setVisibility(View.VISIBLE);
	}
	
	public void setDefaultImageResource(int resourceId) {
		defaultImageResource = resourceId;
	}
}
