/*
 * A horizontal layout that becomes a single "more" entry once init is called: an icon beside a
 * one-line label, inflated from the more_button layout.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;

public class MoreButton extends LinearLayout {
	
	public static final String TAG = MoreButton.class.getName();
	
	private Context context;
	
	private LayoutInflater mInflater;

	public MoreButton(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public MoreButton (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Each call adds one more container holding a new icon and label, so calling it twice gives
	 * two entries.
	 */
	public void init(Drawable icon, String str){
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		LinearLayout container = new LinearLayout(context);
		container.setLayoutParams(containerLayout);
		
		// Inflated with this as parent for layout params but not attached; the container below
		// holds it.
		LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.more_button, this, false);

		TextView tv = (TextView) buttonView.findViewById(R.id.text);
		// An opaque light grey, 12-unit label cut to one line, ending in an ellipsis when too
		// long.
		tv.setTextColor(Color.parseColor("#FFDDDDDD"));
		tv.setTextSize(12);
		tv.setText(str);
		tv.setLines(1);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		
		ImageView iv = (ImageView) buttonView.findViewById(R.id.icon);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		// The icon is shown at its own size, scaled down only if it does not fit.
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setImageDrawable(icon);
		

		container.addView(buttonView);
		this.addView(container);
	}
}
