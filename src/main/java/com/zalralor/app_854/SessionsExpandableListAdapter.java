/*
 * Drives a two-level sessions list whose groups are heading strings and whose children are DataRow
 * entries stored under those headings in a Hashtable, both supplied through setItems. Each child
 * row shows its showtime and city values on backgrounds alternating by position, and each group
 * row shows its heading in the theme's body text color. The adapter is also the child click
 * listener: a click packs the chosen row's keys and values into an intent and starts TourPreview
 * from the context given at construction. Count methods report zero until setItems has run.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class SessionsExpandableListAdapter extends MoroBaseExpandableListAdapter 
	implements ExpandableListView.OnChildClickListener {

	public static final String TAG = SessionsExpandableListAdapter.class.getName();

	private Hashtable<String, ArrayList<DataRow>> items;
    private ArrayList<String> groups;

	private LayoutInflater mInflater;
	/**
	 * Used only to start TourPreview when a child is clicked.
	 */
	private android.content.Context context;
	private ConfigurationManager confMan;
	
	public SessionsExpandableListAdapter(Context context) {
		super(context);
		this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confMan = ConfigurationManager.getConfig(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
        Object o = null;
        try {
        	// Returns the full row list for the group, not one row, and null on any exception such
        	// as a null map or a bad index.
        	o = items.get(groups.get(groupPosition));
        } catch (Exception e) {
        	o = null;
        }
    	return o;    	
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        int i = 0;
        try {
        	// Zero when items or groups is still null, the heading has no key, or the position is
        	// out of range.
        	i = items.get(groups.get(groupPosition)).size();
        } catch (Exception e) {
        	i = 0;
        }
    	return i;   
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // No holder is kept, so both text views are looked up again on every bind, and a recycled
        // row has its text, color and background all reset below.
        if (convertView == null) {
            convertView = (LinearLayout) mInflater.inflate(R.layout.sessions_item_row, parent, false); 
        }
 
        TextView time = (TextView) convertView.findViewById(R.id.time);
        time.setTextColor(listTextColor);
        time.setText(items.get(groups.get(groupPosition)).get(childPosition).getValue("showtime"));
        
        TextView body = (TextView) convertView.findViewById(R.id.body);
        body.setTextColor(listTextColor);
        body.setText(items.get(groups.get(groupPosition)).get(childPosition).getValue("city"));
          
    	// Backgrounds alternate within each group: child 0 takes the even drawable and child 1 the
    	// odd one.
    	if(childPosition % 2 == 0) {
    		convertView.setBackgroundDrawable(listBackgroundEven);
    	} else {
    		convertView.setBackgroundDrawable(listBackgroundOdd);
    	}
    	
        return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
        Object o = null;
        try {
        	o = groups.get(groupPosition);
        } catch (Exception e) {
        	o = null;
        }
    	return o;    		
	}

	@Override
	public int getGroupCount() {
        int i = 0;
        try {
        	i = groups.size();
        } catch (Exception e) {
        	i = 0;
        }
		return i;
	}

	@Override
	public long getGroupId(int groupPosition) {
        return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (LinearLayout) mInflater.inflate(R.layout.expandable_list_group_item_row, parent, false); 
            // Set once on inflation, since recycled group rows keep their background.
            convertView.setBackgroundDrawable(listGroupBackground);
        }
        
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setTextColor(listGroupTextColor);
        title.setText(groups.get(groupPosition));  
    	// Replaces the color set above, so the title ends up in the theme's body text color.
    	title.setTextColor(ThemeManager.getListTextColorBody(confMan));
 
        return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public void setItems(ArrayList<String> groups, Hashtable<String, ArrayList<DataRow>> items) {
		this.items = items;
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,	long id) {
		// Returning true marks the click as handled once TourPreview has been started.
		showTourPreview(groupPosition, childPosition);
		return true;
	}
	
   	private void showTourPreview(int groupPosition, int childPosition) {
		Intent i = new Intent(context, TourPreview.class);
		// Keys and values are sent as two separate lists taken from the same row.
		ArrayList<String> keys = items.get(groups.get(groupPosition)).get(childPosition).getArrayListKeys();
		ArrayList<String> vals = items.get(groups.get(groupPosition)).get(childPosition).getArrayListValues();
		
		i.putExtra("com.zalralor.application.keys", keys);
		i.putExtra("com.zalralor.application.vals", vals);
		// upcoming shows are type 1, past shows type 0
		i.putExtra("com.zalralor.application.type", "0".equals(items.get(groups.get(groupPosition)).get(childPosition).getValue("past")) ? TourDataModel.TOUR_TYPE_UPCOMING : TourDataModel.TOUR_TYPE_PAST);
		// Sessions.TAG, the class name of Sessions, is sent as the initiator rather than this
		// adapter's own TAG.
		i.putExtra("com.zalralor.application.initiator", Sessions.TAG);
		context.startActivity(i);  
	}
}
