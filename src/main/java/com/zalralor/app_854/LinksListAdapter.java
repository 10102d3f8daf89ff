/*
 * List adapter for profile links that also serves as the list's click listener. The owning screen
 * supplies the rows through setItems. getView shows each row's title field, reusing rows through a
 * ViewHolder kept in the view tag. onItemClick starts an ACTION_VIEW intent for the row's link
 * field, using the context passed to the constructor.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Rows of the Links screen, one per profile link, showing its title. Tapping a row opens the link
 * in whatever app handles it.
 */
public class LinksListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

	public static final String TAG = LinksListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<DataRow> items;

	public LinksListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// items is null until setItems runs; the catch then leaves the count at 0, so the list
		// shows no rows.
		int count = 0;
		try {
			count = items.size();
		} catch (Exception e) { }
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when items is unset or the position is out of range.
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
			convertView = mInflater.inflate(R.layout.links_item_row, parent, false);
			holder = new ViewHolder();
			// The title view is looked up once per inflated row and stored in the tag, so
			// rebinding a recycled row skips the lookup.
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(items.get(position).getValue("title"));
		holder.title.setTextColor(listTextColor);

		// The background depends on the position, so it is set on every bind, reused rows
		// included.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}

	/**
	 * Keeps a reference to the caller's list and redraws at once.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The link field is parsed as a URI; Android picks the app that shows it.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getValue("link"))));
	}

	private class ViewHolder {
		TextView title;
	}
}
