/*
 * Turns the parallel icon and caption lists into grid tiles, each one a MoreButton with the themed
 * navigation background.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MoreButton;

import java.util.ArrayList;

public class MoreListAdapter extends MoroBaseListAdapter {
	
	public static final String TAG = MoreListAdapter.class.getName();
	private Context context;
	private ArrayList<Drawable> icons;
	private ArrayList<String> captions;
	
	public MoreListAdapter(Context context, ArrayList<Drawable> icons, ArrayList<String> captions) {
		super(context);
		this.context = context;
		this.icons = icons;
		this.captions = captions;
	}

	/**
	 * A new MoreButton is built on every call and the passed view v is not reused; both lists need
	 * an entry at pos.
	 */
	public View getView(int pos, View v, ViewGroup p) {
		MoreButton mb = new MoreButton(context);
		mb.init(icons.get(pos), captions.get(pos));
		mb.setBackgroundDrawable(ThemeManager.getNavigationColorStates(context, 175));
		return mb;
	}

	/**
	 * The count follows icons alone, so captions must be at least as long as icons.
	 */
	@Override
	public final int getCount() { return this.icons.size(); }

	@Override
	public final Object getItem(int position) { return this.icons.get(position); }

	@Override
	public final long getItemId(int position) { return position; }

}
