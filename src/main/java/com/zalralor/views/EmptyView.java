/*
 * Builds a themed placeholder panel. Callers set the title, body, icon and comment-button flag
 * through the setters, then call init. init inflates the empty layout, applies the configured list
 * colors and backgrounds, and adds the panel as a child.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class EmptyView extends RelativeLayout {
	public static final String TAG = EmptyView.class.getName();
	
	private Context context;
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	private String title, body;
	private int icon;
	private boolean isPostCommentButton = false;
	
	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public EmptyView(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setIcon(int icon) {
		this.icon = icon;
	}
	
	public void setPostCommentButton(boolean isPostCommentButton) {
		this.isPostCommentButton = isPostCommentButton;
	}
	
	/**
	 * Reads the fields at call time, so setter calls made afterwards change nothing on screen.
	 * Calling init again adds a second panel.
	 */
	public void init() {
		confMan = ConfigurationManager.getConfig(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added, so the layout params of the layout file's root
		// are not applied.
		RelativeLayout emptyView = (RelativeLayout) mInflater.inflate(R.layout.empty_view, null, false);
		
		emptyView.setBackgroundDrawable(ThemeManager.getListBackgroundSelected(0, confMan));
		
		TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
		emptyTitle.setTextColor(confMan.getListColorTextBody());
		emptyTitle.setText(title);
		
		TextView emptyBody = (TextView) emptyView.findViewById(R.id.body);
		emptyBody.setTextColor(confMan.getListColorTextBody());
		emptyBody.setText(body);
		
		ImageView iv = (ImageView) emptyView.findViewById(R.id.icon);
		iv.setImageResource(icon);
		
		TextView postPhoto = (TextView) emptyView.findViewById(R.id.post_photo);
		
		// post_photo is shown with the themed button background only when the flag is set.
		// Otherwise it is GONE and takes no space.
		if (isPostCommentButton) {
			postPhoto.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		} else {
			postPhoto.setVisibility(TextView.GONE);
		}
		
		addView(emptyView);
	}

}
