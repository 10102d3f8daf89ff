/*
 * Binds a list of show rows to recycled row views. setTours swaps in the list and notifies the
 * list view, which then asks getCount for the size and getView for each visible position. Each row
 * reads the keys "when", "venue", "city" and "country" from its DataRow.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Adapter for the tour rows: date, venue and place of each show. TourList handles the clicks.
 */
public class TourListAdapter extends MoroBaseListAdapter {

	public static final String TAG = TourListAdapter.class.getName();
	private ArrayList<DataRow> tours;
	private Context context;
	private LayoutInflater mInflater;

	public TourListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Until setTours has been called the list is null; the catch turns that into a count of 0,
		// so an empty list view shows.
		int count = 0;
		try {
			count = tours.size();
		} catch (Exception e) { }
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Gives null before setTours or for a position outside the list.
		Object item = null;
		try {
			item = tours.get(position);
		} catch (Exception e) { }
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when there is nothing to recycle; its TextViews are looked up
		// once and kept in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tour_item_row, parent, false);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list view asks only for positions below getCount, so this lookup needs no guard.
		DataRow tour = tours.get(position);
		holder.date.setText(tour.getValue("when"));
		holder.date.setTextColor(listTextColorInfo);
		holder.title.setText(tour.getValue("venue"));
		holder.title.setTextColor(listTextColorTitle);
		// City and country are joined with a comma, for example "Oslo, Norway".
		holder.location.setText(tour.getValue("city") + ", " + tour.getValue("country"));
		holder.location.setTextColor(listTextColor);

		// Set on every bind, because a recycled view still carries the background of its previous
		// position.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}

	public void setTours(ArrayList<DataRow> tours) {
		// Keeps the caller's list itself, so later changes to it show after the next notify.
		this.tours = tours;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView date;
		TextView title;
		TextView location;
	}
}
