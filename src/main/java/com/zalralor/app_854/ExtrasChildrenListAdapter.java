package com.zalralor.app_854;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Rows of an Extras page's children, showing each child's title. ExtrasChildrenList handles the
 * clicks.
 */
public class ExtrasChildrenListAdapter extends MoroBaseListAdapter {

	public static final String TAG = ExtrasChildrenListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Hashtable<String, String>> items;

	public ExtrasChildrenListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// items is null until setItems runs, and an extra without children also gives null; the
		// catch makes the count 0 then.
		int count = 0;
		try {
			count = items.size();
		} catch (Exception e) { }
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, or a null list, give null here instead of throwing.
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

		// The holder is made once per inflated row and is read back from the tag when the row is
		// recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.extras_children_item_row, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hashtable rows hold only the keys the feed had, so a child without a title shows blank.
		holder.title.setText(items.get(position).get("title"));
		holder.title.setTextColor(listTextColor);

		// Set on every call, because a recycled row can move to a position with different colour
		// states.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}

	/**
	 * Keeps a reference to the caller's list, which may be null, and redraws at once.
	 */
	public void setItems(ArrayList<Hashtable<String, String>> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView title;
	}
}
