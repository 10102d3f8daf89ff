/*
 * Supplies the favorites rows to the list. Each row shows a thumbnail loaded from its "imgurl"
 * value and its "body" text, drawn in the inherited list text color over a background that depends
 * on its position. The rows are replaced all at once through setItems, which notifies the list to
 * redraw.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class FavoritesListAdapter extends MoroBaseListAdapter {

	public static final String TAG = FavoritesListAdapter.class.getName();
	private ArrayList<DataRow> items;
	private Context context;
	private LayoutInflater mInflater;

	public FavoritesListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Returns 0 while items is still null, before the first setItems, because the exception is
		// caught.
		int count = 0;
		try {
			count = items.size(); 
		} catch (Exception e) { }
		return count; 
	}

	@Override
	public Object getItem(int position) {
		Object item = null; 
		try {
			item = items.get(position);
		} catch (Exception e) { }
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, and no stable id comes from the data.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;

		// A row is inflated only when no recycled view is offered. Its child views are cached in a
		// ViewHolder stored as the tag, and the thumbnail is set up once at 84 by 84.
		if (convertView == null) {
			convertView = (LinearLayout) mInflater.inflate(R.layout.favorites_item_row, parent, false);
			holder = new ViewHolder();
			holder.body = (TextView) convertView.findViewById(R.id.body);
			holder.thumb = (ThreadedImageView2)convertView.findViewById(R.id.thumb);
			holder.thumb.init(null, null, 84, 84);
			convertView.setTag(holder);

		} else {		
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row gets every value set again, so nothing from its previous position carries
		// over.
		holder.thumb.setImageUrl(items.get(position).getValue("imgurl"));
		holder.body.setText(items.get(position).getValue("body"));
		holder.body.setTextColor(listTextColor);

		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}

	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView body;
		ThreadedImageView2 thumb;
	}
}
