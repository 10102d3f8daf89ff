package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that ignores flings, so items change only by drag or selection.
 */
public class MoroGallery extends Gallery {

	public static final String TAG = MoroGallery.class.getName();

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MoroGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MoroGallery(Context context) {
		super(context);
		configure();
	}

	/**
	 * Override onFling to prevent flinging
	 * 
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 * @return always false
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false discards the fling velocity, so no momentum scroll happens.
		return false;
	}

	/**
	 * Method for preparing gallery for display
	 */
	private void configure() {
		this.setHorizontalFadingEdgeEnabled(false);
		this.setVerticalFadingEdgeEnabled(false);
		this.setCallbackDuringFling(false);
		this.setSpacing(0);
		// 255 keeps unselected items fully opaque.
		this.setUnselectedAlpha(255);
	}
}
