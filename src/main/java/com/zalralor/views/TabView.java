/*
 * Builds one tab from an inflated layout: the caption is capitalized and colored by style, and the
 * tab, the caption and a bottom stroke take their backgrounds from ThemeManager. The view then
 * listens to its own touches. A touch-down swaps the tab and caption backgrounds to the pressed
 * style 0, and a touch-up restores the current style. init must run once before any touch arrives,
 * because onTouch uses the layout, caption and configuration that init sets.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;

public class TabView extends LinearLayout implements View.OnTouchListener {
	
	public static final String TAG = TabView.class.getName();
	private Context context;
	private LayoutInflater mInflater;
	private RelativeLayout tabLayout;
	private TextView caption;
	private TextView bottomStroke;
	private int currStyle;
	private ConfigurationManager confMan;
	

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public TabView(Context context) {
		super(context);
		this.context = context;
	}
	
	public void init(CharSequence captionText, int style){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currStyle = style;
		confMan = ConfigurationManager.getConfig(context);
		// The id comes from the caption's hash, so two tabs with equal caption text get the same
		// id; for a hash of Integer.MIN_VALUE, Math.abs stays negative.
		int id = Math.abs(captionText.hashCode());
		setId(id);
		// Passing this as parent gives the inflated layout matching layout params, while
		// attachToRoot false defers adding it to the addView call below.
		tabLayout = (RelativeLayout)mInflater.inflate(R.layout.tab_view, this, false);
		tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
		caption = (TextView)tabLayout.findViewById(R.id.caption);
		String c = StringHelper.capitalize(captionText.toString());
		caption.setText(c);
		// Style 0 gets the body text color, and every other style gets the dimmed color.
		if (style == 0) {
			caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
		} else {
			caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
		}
		caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
		bottomStroke = (TextView)tabLayout.findViewById(R.id.tab_bottom_stroke);
		// Style -1 is used only here, so the stroke is drawn apart from the tab styles 0 and above
		// that the touch handling switches between.
		bottomStroke.setBackgroundDrawable(ThemeManager.getMainTabBackground(-1, confMan, false, false));
		addView(tabLayout);
		setOnTouchListener(this);
	}

	/**
	 * Returning false leaves the event unconsumed, so other listeners and click handling still see
	 * it; actions other than down and up leave the background as it is.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, false));
			caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, false));
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			tabLayout.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
			caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(currStyle, confMan, false, false));
		}
		return false;
	}

	/**
	 * The value is only stored, and backgrounds are not redrawn until the next ACTION_UP.
	 */
	public void setCurrentStyle(int style){
		this.currStyle = style;
	}
}
