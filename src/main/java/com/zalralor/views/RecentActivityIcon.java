/*
 * A relative layout that inflates the recent_activity_icon layout into itself in every constructor
 * and shows a count in its update_count text.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;

public class RecentActivityIcon extends RelativeLayout {

	public static final String TAG = RecentActivityIcon.class.getName();
	
	private LayoutInflater inflater;

	private TextView updateCount;
	
	private Context context;
	
	public RecentActivityIcon(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public RecentActivityIcon(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}
	
	public RecentActivityIcon(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Runs from each constructor after the context is stored, so updateCount is ready before
	 * setUpdateCount is called.
	 */
	private void init() {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recent_activity_icon, this);
		updateCount = (TextView)findViewById(R.id.update_count);
	}
	
	/**
	 * Shows the number in decimal, for example 7 becomes "7"; if setting the text throws, it falls
	 * back to "0".
	 */
	public void setUpdateCount(int count) {
		try {
			updateCount.setText(new Integer(count).toString());
		} catch (Exception e) {
			updateCount.setText("0");
		}
	}
	
}
