/*
 * Shows update rows, each with body text, an icon chosen by the "type" field, and an image from
 * "imgurl" or else "profile_image". Tapping a row opens the activity that matches its type.
 * setItems replaces the held list rather than appending to it. Exceptions thrown while counting,
 * fetching, binding or navigating are caught and ignored. A broken row therefore shows partly
 * bound, and a failed tap does nothing.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class UpdatesListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	
	public static final String TAG = UpdatesListAdapter.class.getName();
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Replaced wholesale by setItems, after which the adapter holds the caller's own list object.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public UpdatesListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		int i = 0;
		// A null list makes size throw; the catch turns that into a count of 0.
		try { i = items.size(); } catch (Exception e) {}
		return i;
	}

	public Object getItem(int position) {
		Object o = null;
		// An out-of-range position or a null list gives null.
		try { o = items.get(position); } catch (Exception e) {}
		return o;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.updates_item_row, parent, false);
			holder = new ViewHolder();
			// The holder is stored in the tag before its fields are filled, which works because it
			// is the same object.
			convertView.setTag(holder);
			holder.comment = (TextView)convertView.findViewById(R.id.comment_body);
			holder.avatar = (ThreadedImageView2)convertView.findViewById(R.id.thumbnail);
			holder.avatar.init(null, null, 84, 84);
			holder.updateTypeIcon = (ImageView)convertView.findViewById(R.id.update_type_icon);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Any exception, such as a missing "type", skips the rest of this row's binding, so a
		// recycled view can keep its earlier icon or image.
		try {
			holder.comment.setText(items.get(position).getValue("body"));
	        holder.comment.setTextColor(listTextColor);
	        String type = items.get(position).getValue("type");
	        // The fanwall icon is the default for any type not listed below: "shows" gets u_shows,
	        // while "fanwall" or an unknown type gets u_fanwall.
	        int resourceId = R.drawable.u_fanwall;
	        if (type.equals("music"))
	        	resourceId = R.drawable.u_music;
	        else if (type.equals("news"))
	        	resourceId = R.drawable.u_news;
	        else if (type.equals("photos"))
	        	resourceId = R.drawable.u_photos;
	        else if (type.equals("showphotos"))
	        	resourceId = R.drawable.u_showphotos;
	        else if (type.equals("shows"))
	        	resourceId = R.drawable.u_shows;
	        else if (type.equals("videos"))
	        	resourceId = R.drawable.u_videos;
	        holder.updateTypeIcon.setImageResource(resourceId);
	        String imageUrl;
			// A row's own image URL wins; the poster's profile image is the fallback.
			if (items.get(position).getValue("imgurl") != null)
				imageUrl = items.get(position).getValue("imgurl");
			else
				imageUrl = items.get(position).getValue("profile_image");
			holder.avatar.setImageUrl(imageUrl);
		} catch (Exception e) {}
        // Set outside the try so every row gets its position-based background even when binding
        // failed.
        convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		return convertView;
	}
	
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView comment;
		ImageView updateTypeIcon;
		ThreadedImageView2 avatar;
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		goToActivity(position);
	}
	
	private void goToActivity(int position) {
		String type = items.get(position).getValue("type");
		try {
			Intent i = null;
			// Both "fanwall" and "comments" open FanWallTabs, and further down "photos" and
			// "showphotos" both open Photos.
			if (type.equals("fanwall") || type.equals("comments"))
				i = new Intent(context, FanWallTabs.class);
			else if (type.equals("music"))
				i = new Intent(context, Music.class);
			else if (type.equals("news"))
				i = new Intent(context, News.class);
			else if (type.equals("photos"))
				i = new Intent(context, Photos.class);
			else if (type.equals("showphotos"))
				i = new Intent(context, Photos.class);
			else if (type.equals("shows")) {
				i = new Intent(context, TourList.class);
				// Only the tour list gets extras: the upcoming tour type and category "0".
				i.putExtra("com.zalralor.application.tourType", TourDataModel.TOUR_TYPE_UPCOMING);
				i.putExtra("com.zalralor.application.category_id", "0");
			}
			else if (type.equals("videos"))
				i = new Intent(context, Videos.class);
			// An unmatched type leaves i null, so the tap opens nothing.
			if (i != null) context.startActivity(i);
		} catch (Exception e) {}
	}
}
