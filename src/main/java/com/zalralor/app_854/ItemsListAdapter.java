/*
 * Adapts a list of key/value rows into image-and-title list entries, and opens the item preview
 * when a row is tapped. Each row's "img" and "title" values fill a ThreadedImageView and a
 * TextView that are reused through a ViewHolder, and the background depends on the row position.
 * Before setItems is called, the adapter reports no rows.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	private LayoutInflater mInflater;

	private ArrayList<Hashtable<String, String>> items;


	public ItemsListAdapter(Context context) {
		super(context);

		this.context = context;

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * An unset list makes size() throw, the exception is swallowed, and the result is 0 rows.
	 */
	public int getCount() {

		int count = 0;

		try
		{
			count = items.size();
		}
		catch(Exception e) {}

		return count;
	}

	/**
	 * Returns null for an unset list or a position outside it.
	 */
	public Object getItem(int position) {

		Object o = null;

		try
		{
			o = items.get(position);
		}
		catch(Exception e) {}

		return o;
	}

	/**
	 * Ids are positions, so they change whenever the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout view;
		ViewHolder holder;

		// Recycled rows reuse the holder stored in their tag, and only new rows are inflated and
		// looked up.
		if(convertView == null)
		{
			view = (LinearLayout)mInflater.inflate(R.layout.items_item_row, parent, false);

			holder = new ViewHolder();
			holder.image = (ThreadedImageView)view.findViewById(R.id.image);
			holder.title = (TextView)view.findViewById(R.id.title);
			view.setTag(holder);
		}
		else
		{
			view = (LinearLayout)convertView;
			holder = (ViewHolder)view.getTag();
		}

		// The image URL comes from the row's "img" key and is set again on every bind, so a
		// recycled row shows the new item's image rather than the old one.
		holder.image.setImageUrl(items.get(position).get("img"));
		holder.title.setText(items.get(position).get("title"));
		holder.title.setTextColor(listTextColor);	

		// The background varies with position, for example to alternate row colors, because it
		// comes from ThemeManager given the index.
		view.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return view;
	}

	public void setItems(ArrayList<Hashtable<String, String> > items) {

		// Keeps the caller's list reference and asks the ListView to rebind all rows.
		this.items = items;
		this.notifyDataSetChanged();
	}


	private class ViewHolder {

		ThreadedImageView image;
		TextView title;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Sends the same preview extras as the cover-flow screen, including "subtext" as author,
		// but puts no item type.
		Intent i = new Intent(context, ItemsPreview.class); 
		i.putExtra("com.zalralor.application.img", items.get(position).get("img"));
		i.putExtra("com.zalralor.application.title", items.get(position).get("title"));
		i.putExtra("com.zalralor.application.author", items.get(position).get("subtext"));
		i.putExtra("com.zalralor.application.likes", items.get(position).get("likes"));
		i.putExtra("com.zalralor.application.id", items.get(position).get("id"));
		i.putExtra("com.zalralor.application.description", items.get(position).get("description"));
		context.startActivity(i);
	}
}
