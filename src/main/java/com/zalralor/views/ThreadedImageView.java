/*
 * Loads each image from Cache on a new background thread while a spinning placeholder is shown.
 * The result is posted back through a Handler to the thread that built the view. There, show drops
 * results whose URL is no longer imageUrl, and imageReady displays the bitmap, optionally with
 * rounded corners. When no bitmap arrives, imageReady shows a fallback drawable and clears the
 * cache entry, then posts any stored callback. imageUrl, bitmap, callback and defaultImageResource
 * are shared by all setImageUrl overloads and are changed only on the calling thread or in posted
 * runnables.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;

public class ThreadedImageView extends ImageView {
	
	public static final String TAG = ThreadedImageView.class.getName();
	private Context context;
	public static final int TYPE_COMMENT = 0;
	
	/**
	 * The Handler is created with the view and bound to the constructing thread's looper, so
	 * runnables posted from load threads run there.
	 */
	private Handler handler = new Handler();
	private String imageUrl;
	private Bitmap bitmap;
	private int defaultImageResource;
	private boolean roundedCorners = false;
	private	Runnable callback;
	
	/**
	 * Runs on the handler's thread. The fallback order is the loaded bitmap, then
	 * defaultImageResource if it is nonzero, then the photos drawable.
	 */
	private Runnable imageReady = new Runnable() {
		
		public void run() {
			// Stops the rotation that showSpinner started; the overload that takes isLoading as
			// false started no animation, so nothing changes then.
			clearAnimation();
			if(bitmap != null){
				if(roundedCorners){
					setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap));
				}
				else{
				setImageBitmap(bitmap);
				}
			}
			else if(defaultImageResource != 0){
				// A missing bitmap clears the cache entry for this URL, so the next request for it
				// does not reuse the failed result.
				Cache.clearCachedImage(imageUrl, context);
				setImageResource(defaultImageResource);
			}
			else{
				Cache.clearCachedImage(imageUrl, context);
				setImageResource(R.drawable.photos); 
			}
			// The callback is posted, not run, so it runs after this display pass; it stays set
			// and also fires after later loads.
			if(callback !=null) handler.post(callback);
		}
	};

	public ThreadedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public ThreadedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ThreadedImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * A repeat of the current URL is ignored, so no reload or spinner happens. Of overlapping
	 * loads only the one for the current imageUrl is shown.
	 */
	public void setImageUrl(final String url){
		if(imageUrl == null || !imageUrl.equals(url)){
			showSpinner();
			imageUrl = url;
			Thread t = new Thread(){
				public void run(){
					show(url, Cache.getImage(url, context, false));
				}
			};
			t.start();
		}
	}
	
	public void setImageUrl(final String url, int defaultResource) {
		this.defaultImageResource = defaultResource;
		setImageUrl(url);
		
	}
	
	public void setImageUrl(final String url, Runnable callback) {
		// Emptying imageUrl makes the equality check in setImageUrl pass, forcing a reload even
		// for the current URL, unless url is itself empty.
		imageUrl = "";
		setImageUrl(url);
		this.callback = callback;
		
	}
	
	/**
	 * With isLoading false, the load runs the same way but with no spinner, so the previous image
	 * stays visible until the result arrives.
	 */
	public void setImageUrl(final String url, boolean isLoading){
		if(isLoading){
			setImageUrl(url);
		}
		else{
			if(imageUrl == null || !imageUrl.equals(url)){
				imageUrl = url;
				Thread t = new Thread(){
					public void run(){
						show(url, Cache.getImage(url, context, false));
					}
				};
				t.start();
			}
		}
	}
	
	/**
	 * resize holds {maxWidth, maxHeight}. The longer side sets the scale: 800x600 with {200, 200}
	 * scales by 0.25 to 200x150. A square image uses the height, and a smaller image is enlarged,
	 * so 100x50 scales by 2 to 200x100.
	 */
	public void setImageUrl(final String url, final int[] resize){
		if(imageUrl == null || !imageUrl.equals(url)){
			showSpinner();
			imageUrl = url;
			final int maxWidth = resize[0];
			final int maxHeight = resize[1];
			
			Thread t = new Thread(){
				public void run(){
					Bitmap scaled = null;
					try{
						Bitmap orig = Cache.getImage(url, context, false);
						
						// A null bitmap from Cache throws here, and the catch leaves scaled null.
						int origWidth = orig.getWidth();
						int origHeight = orig.getHeight();
						
						// calc scale factor
						float scale = 1;
						if(origWidth > origHeight){
							scale = 	(float)maxWidth / origWidth;
						}
						else{
							scale = 	(float)maxHeight / origHeight;
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						scaled = Bitmap.createBitmap(orig, 0, 0, origWidth, origHeight, matrix, true);
					}
					catch(Exception ex){
						// a failed load or scale shows the default image
					}
					show(url, scaled);
				}
			};
			t.start();
		}
	}
	
	/**
	 * Shows the bitmap loaded for url, on the handler's thread, only if url is still the view's
	 * imageUrl, so that an older load that ends last does not replace the newer image.
	 */
	private void show(final String url, final Bitmap loaded){
		handler.post(new Runnable(){
			public void run(){
				if(TextUtils.equals(url, imageUrl)){
					bitmap = loaded;
					imageReady.run();
				}
			}
		});
	}
	
	public String getUrl() {
		return imageUrl;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public void setRoundedCoreners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}
	
	/**
	 * The rotation animation keeps running until imageReady calls clearAnimation.
	 */
	private void showSpinner(){
				setImageResource(R.drawable.spinner);
				startAnimation(AnimationUtils.loadAnimation(context,R.anim.rotation));
	}
}
