/*
 * Feeds album names to the Gallery in Music, one plain text cell per album, with the album at
 * currSelection drawn on a rounded tab background to mark it. Music calls setItems with selection
 * 0 when the playlist loads and with the tapped position on each album tap.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;

public class MusicAlbumsGalleryAdapter extends MoroBaseListAdapter {

	private ArrayList<String> items;
	/**
	 * Starts at 0, so the first album is marked until another is chosen.
	 */
	private int currSelection;
	private Context context;
	private ConfigurationManager confMan;
	public static final String TAG = MusicAlbumsGalleryAdapter.class.getName();
	
	public MusicAlbumsGalleryAdapter(Context context) {
		super(context);
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
	}
	
	@Override
	public int getCount() {
		int i = 0;
		// items is null until setItems runs; the caught exception leaves the count at 0, so the
		// gallery shows nothing.
		try {
			i = items.size();
		} catch(Exception e) {}
		return i;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Returns null when the list is unset or the position is out of range.
		try {
			o = items.get(position);
		} catch(Exception e) {}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is built on every call and convertView is ignored, so a selected background
		// never carries over to another cell.
		LinearLayout container = new LinearLayout(context);
		container.setPadding(0, 10, 0, 10);
		TextView v = new TextView(context);
		v.setText(items.get(position));
		v.setTextColor(listTextColor);
		v.setPadding(10, 5, 10, 5);
		// Set backgrounds to make the right look selected..
		if (currSelection == position) {
			v.setBackgroundDrawable(ThemeManager.getRoundedTabBackground(confMan, true));
		}
		
		container.addView(v);
		return container;
	}
	
	public void setItems(ArrayList<String> items, int currSelection) {
		this.items = items;
		notifyDataSetChanged();
		this.currSelection = currSelection;
	}

}
