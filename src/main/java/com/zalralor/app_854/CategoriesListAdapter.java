/*
 * Supplies the category rows from the DataRow list passed to setItems. Each row shows its "name"
 * value and, when "row_image" is non-empty, a small image loaded from that value. Inflated rows
 * are reused through a ViewHolder stored in the view's tag.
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

/**
 * Adapter for the categories list
 */

public class CategoriesListAdapter extends MoroBaseListAdapter {
	public static final String TAG = CategoriesListAdapter.class.getName();
	private LayoutInflater mInflater;
	private ArrayList<DataRow> items;
	private Context context;
	
	public CategoriesListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	/**
	 * Before setItems is first called, items is null, so the exception is caught and the count is
	 * 0.
	 */
	public int getCount() {
		int count = 0;
		try {
			return items.size();
		}
		catch (Exception e) {
			
		}
		
		return count;
	}

	public Object getItem(int position) {
		// Stays null for a null list or a position out of range.
		Object obj = null;
		try {
			obj = items.get(position);
		}
		catch (Exception e) {
			
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        
        // A new row is inflated only when none is offered for reuse; its child views are looked up
        // once and kept in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
           
            convertView = (LinearLayout) mInflater.inflate(R.layout.categories_item_row, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.image = (ThreadedImageView2) convertView.findViewById(R.id.comment_avatar);
    		holder.image.init(null, null, 40, 40);
    		
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.name.setText(items.get(position).getValue("name"));
        // listTextColor comes from the base adapter.
        holder.name.setTextColor(listTextColor);
    
        // A null or empty "row_image" hides the image view, so a reused row never shows the
        // picture of its earlier item.
        if (items.get(position).getValue("row_image") != null && items.get(position).getValue("row_image").length() > 0) {
        	holder.image.setVisibility(View.VISIBLE);
        	holder.image.setImageUrl(items.get(position).getValue("row_image"));
        }
        else {
        	holder.image.setVisibility(View.GONE);
        }
        
        // Chosen by position and set on every bind, because reused rows may change position.
        convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        
       return convertView;
	}
	
	private class ViewHolder {
        TextView name;
        ThreadedImageView2 image;
    }
	
	public void setItems (ArrayList<DataRow> items) {
		// The caller's list is stored as it is, not copied; notifyDataSetChanged makes the list
		// view ask for its rows again.
		this.items = items;
		notifyDataSetChanged();
	}
	
}
