/*
 * Shows playlists as a list of rows, each with a title and a thumbnail, and opens the video list
 * for a playlist when its row is tapped. setItems stores the playlist table and copies its keys
 * into an array. That array maps each list position to a key, and the key then looks up the row's
 * DataRow for drawing and gives the id passed on a tap. Until setItems has run, the count is 0.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Takes playlist data and displays it in a list
 */
public class PlaylistListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	public static final String TAG = PlaylistListAdapter.class.getName();
	private LayoutInflater mInflater;
	private Hashtable<String, DataRow> items;
	/**
	 * Position-to-key map, filled in Hashtable iteration order, so rows appear in whatever order
	 * the table yields its keys rather than any sorted order.
	 */
	private String[] keys;
	private Context context;

	public PlaylistListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int i = 0;
		try {
			// Before setItems has run, items is null and the caught exception leaves the count at
			// 0, so the list shows nothing.
			i = items.size();
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// Yields null instead of throwing when items is unset or the position is outside keys.
			o = items.get(keys[position]);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) mInflater.inflate(R.layout.playlist_item_row, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ThreadedImageView2) convertView.findViewById(R.id.avatar);
			holder.avatar.init(null, null, 114, 84);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setTextColor(listTextColor);
		// Unlike getItem, there is no guard here, so position must index keys and that key must
		// still be in items.
		holder.title.setText(items.get(keys[position]).getValue("playlist_title"));
		holder.avatar.setImageUrl(items.get(keys[position]).getValue("thumbnail"));
		
		// The background comes from ThemeManager and depends on the row position, so it is set on
		// every bind, including recycled views.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return (convertView);
	}

	private class ViewHolder {
		public TextView title;
		public ThreadedImageView2 avatar;
	}
	
	/**
	 * If items is null, this.items is still set to null, but keys keeps its old array and no
	 * change is notified because the size call throws first.
	 */
	public void setItems(Hashtable<String, DataRow> items) {
		try {
			this.items = items;
			keys = new String[items.size()];
			Set<String> keySet = items.keySet();
			Iterator<String> itr = keySet.iterator();
			int counter = 0;
			while(itr.hasNext()) {
				String k = itr.next();
				keys[counter] = k;
				counter++;
			}
			// Notified only after keys is fully rebuilt, so redraws never see a keys array that is
			// out of step with items.
			notifyDataSetChanged();
		} catch(Exception e) {
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, VideosList.class);
		// The key is the same one used to look up the row at this position in getView.
		intent.putExtra("com.zalralor.application.groupId", keys[position]);//playlist ids
		context.startActivity(intent);
	}
}
