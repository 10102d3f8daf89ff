/*
 * Shows one row per table in a list of string tables, using each table's "caption" value as the
 * label. The adapter is also the list's item click listener and opens the Photos screen for the
 * show id it was built with. The tapped position and id are not used, so every row opens the same
 * screen.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The single "N photos added" row of a show's Photos tab. Tapping it opens the show's photos.
 */
public class TourPhotosListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

	public static final String TAG = TourPhotosListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;
	private String showId;
	private ArrayList<Hashtable<String, String>> items;

	/**
	 * The show id is fixed here and sent with every click.
	 */
	public TourPhotosListAdapter(Context context, String showId) {
		super(context);
		this.context = context;
		this.showId = showId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Before setItems the list is null, and the catch makes the count 0.
		int count = 0;
		try {
			count = items.size();
		} catch (Exception e) { }
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Null before setItems or for a position outside the list.
		Object item = null;
		try {
			item = items.get(position);
		} catch (Exception e) { }
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tour_photos_item_row, parent, false);
			// The label view is looked up once per inflated row and then reused through the tag.
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the "caption" key of the table at this position; the list view asks only for
		// positions below getCount.
		holder.label.setText(items.get(position).get("caption"));
		holder.label.setTextColor(listTextColor);

		// Reset on every bind, since a recycled row keeps the background of its previous position.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}

	/**
	 * Keeps a reference to the caller's list and redraws at once.
	 */
	public void setItems(ArrayList<Hashtable<String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Opens the photo grid in show mode; Photos reads the initiator and the show id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every tap starts this same intent, whatever row was tapped.
		Intent intent = new Intent(context, Photos.class);
		intent.putExtra("com.zalralor.application.initiator", ConfigurationManager.TOUR_PHOTOS);
		intent.putExtra("com.zalralor.application.showId", showId);
		context.startActivity(intent);
	}

	private class ViewHolder {
		TextView label;
	}
}
