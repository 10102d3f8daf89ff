/*
 * Builds a tab from an inflated layout with a capitalized caption, colored by a boolean style, on
 * a transparent background. The view listens to its own touches. A touch-down shows ThemeManager's
 * rounded background in its true state, and a touch-up shows it for the current style. init must
 * run before touches arrive, because onTouch uses the layout and configuration it sets.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TwitterTabView extends LinearLayout implements View.OnTouchListener {
	
	public static final String TAG = TwitterTabView.class.getName();
	private Context context;
	private LayoutInflater mInflater;
	private LinearLayout tabLayout;
	private TextView caption;
	private boolean currStyle;
	private ConfigurationManager confMan;
	

	public TwitterTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TwitterTabView(Context context) {
		super(context);
		this.context = context;
	}
	
	public void init(CharSequence captionText, boolean style){
		
		// Padding is 5 raw pixels on each side, not scaled for density.
		final int rolloutPadding = 5;
		this.setPadding(rolloutPadding, rolloutPadding, rolloutPadding, rolloutPadding);
		
		this.mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currStyle = style;
		confMan = ConfigurationManager.getConfig(context);
		// Equal caption text gives equal ids, and a hash of Integer.MIN_VALUE stays negative after
		// Math.abs.
		int id = Math.abs(captionText.hashCode());
		setId(id);
		tabLayout = (LinearLayout)mInflater.inflate(R.layout.twitter_tab_view, this, false);
		// The rounded background is set only by touches, so an untouched tab stays transparent.
		tabLayout.setBackgroundColor(Color.TRANSPARENT);
		caption = (TextView)tabLayout.findViewById(R.id.caption);
		String c = StringHelper.capitalize(captionText.toString());
		caption.setText(c);
		// true selects the body text color, false the dimmed one.
		if (style) {
			caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
		} else {
			caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
		}
		addView(tabLayout);
		setOnTouchListener(this);
	}
	
	/**
	 * Returning false leaves the event to other handlers; actions other than down and up keep the
	 * current background.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			tabLayout.setBackgroundDrawable(ThemeManager.getRoundedTabBackground(confMan, true));
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			tabLayout.setBackgroundDrawable(ThemeManager.getRoundedTabBackground(confMan, currStyle));
		}
		return false;
	}

	/**
	 * The value is only stored, and it takes effect at the next ACTION_UP.
	 */
	public void setCurrentStyle(boolean style){
		this.currStyle = style;
	}
}
