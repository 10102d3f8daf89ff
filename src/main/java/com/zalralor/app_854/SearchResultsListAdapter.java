/*
 * Fills a two-level list of search results: each group is a heading string, and its children are
 * the DataRow entries stored under that heading in a Hashtable. setItems swaps in both structures
 * together and refreshes the list, and until it has run the count methods report zero. Child rows
 * show a body text, an image loaded from the row's imgurl value and an icon picked from its type
 * value, on backgrounds that alternate by position, while group rows show the heading. Colors and
 * backgrounds come from fields inherited from MoroBaseExpandableListAdapter, except the group
 * title color, which comes from ThemeManager.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchResultsListAdapter extends MoroBaseExpandableListAdapter  {

	public static final String TAG = SearchResultsListAdapter.class.getName();

	/**
	 * Keyed by the heading strings held in groups, so a heading needs a matching key here for its
	 * children to be counted or drawn.
	 */
	private Hashtable<String, ArrayList<DataRow>> children;
    private ArrayList<String> groups;

	private LayoutInflater mInflater;
	private ConfigurationManager confMan;
	
	public SearchResultsListAdapter(Context context) {
		super(context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confMan = ConfigurationManager.getConfig(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole row list stored under the group's heading and does not use
		// childPosition; any exception, such as null structures before setItems or an out-of-range
		// group, gives null.
		Object o = null;
        try {
        	o = children.get(groups.get(groupPosition));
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,	View convertView, ViewGroup parent) {
        ChildViewHolder holder;
 
        // The holder is built and the views looked up only when there is no recycled row; a
        // recycled row reuses its tagged holder, so everything that varies per row is set again
        // below.
        if (convertView == null) {
            convertView = (RelativeLayout) mInflater.inflate(R.layout.search_results_item_row, parent, false); 
            holder = new ChildViewHolder();
 
            holder.body = (TextView) convertView.findViewById(R.id.body);
            holder.image = (ThreadedImageView2) convertView.findViewById(R.id.image);
            holder.image.init(null, null, 84, 84);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
 
        holder.body.setText(children.get(groups.get(groupPosition)).get(childPosition).getValue("body"));
        holder.body.setTextColor(listTextColor);
        holder.image.setImageUrl(children.get(groups.get(groupPosition)).get(childPosition).getValue("imgurl"));
        
        // Any type other than the six checked below keeps this default icon, for example a row
        // whose type is "events".
        int resourceId = R.drawable.u_fanwall; // Default 
        String type = children.get(groups.get(groupPosition)).get(childPosition).getValue("type");
        if (type.equals("music")) {
        	resourceId = R.drawable.u_music;
        } else if(type.equals("news")) {
        	resourceId = R.drawable.u_news;
        } else if(type.equals("photos")) {
        	resourceId = R.drawable.u_photos;
        } else if(type.equals("showphotos")) {
        	resourceId = R.drawable.u_showphotos;
        } else if(type.equals("shows")) {
        	resourceId = R.drawable.u_shows;
        } else if(type.equals("videos")) {
        	resourceId = R.drawable.u_videos;
        }
        holder.typeIcon.setImageResource(resourceId);
     
        // Backgrounds alternate within each group and the count restarts in every group: children
        // 0 and 2 get the even drawable, 1 and 3 the odd one.
        if(childPosition % 2 == 0) {
        	convertView.setBackgroundDrawable(listBackgroundEven);
        } else {
        	convertView.setBackgroundDrawable(listBackgroundOdd);
        }

        return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        int i = 0;
        // Any failure counts as zero children, including null structures before setItems, a
        // heading with no key in the map, or a bad position.
        try {
        	i = children.get(groups.get(groupPosition)).size();
        } catch (Exception e) {
        	i = 0;
        }
    	return i;  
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
        	// groups is null until setItems runs, and the resulting exception is turned into a
        	// count of zero.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,	ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = (LinearLayout) mInflater.inflate(R.layout.expandable_list_group_item_row, parent, false); 
            holder = new GroupViewHolder();
 
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // The group background is set only on inflation, since recycled group rows keep it.
            convertView.setBackgroundDrawable(listGroupBackground);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        holder.title.setTextColor(listGroupTextColor);
        holder.title.setText(groups.get(groupPosition));
    	// This second color call replaces the one above, so group titles end up in the theme's
    	// body text color.
    	holder.title.setTextColor(ThemeManager.getListTextColorBody(confMan));
 
        return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Both structures are stored as given and the list is redrawn; they belong together because
	 * every lookup goes from a heading in groups to its key in children.
	 */
	public void setItems(ArrayList<String> groups, Hashtable<String, ArrayList<DataRow>> children) {
		this.children = children;
		this.groups = groups;
		notifyDataSetChanged();
	}

	private class ChildViewHolder {
	    public TextView body;
	    public ImageView typeIcon;
	    public ThreadedImageView2 image;
	}

	private class GroupViewHolder {
	    TextView title;
	}
}
