/*
 * Feeds the expandable list from a list of group names and a Hashtable that maps each name to its
 * rows; setItems replaces both together. The count and lookup methods swallow exceptions, so they
 * give zero or null before data is set or for a bad position, while the view methods index
 * directly. Each child row shows the row's thumbnail, title and a bubble holding either the
 * comment count or "+". Touching the bubble opens Comments for that row's guid. Colours and
 * drawables come from ThemeManager and ConfigurationManager.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The adapter class for ExpandableListView on the UstreamList page.
 * 
 * @see UstreamList
 * 
 */
public class UstreamListAdapter extends MoroBaseExpandableListAdapter {

	public static final String TAG = UstreamListAdapter.class.getName();

	private LayoutInflater mInflater;

	private ConfigurationManager confMan;

	private Hashtable<String, ArrayList<DataRow>> items;

	private ArrayList<String> groups;

	private Context context;

	/**
	 * The constructor that takes a Context as the only argument.
	 * 
	 * @param context
	 */
	public UstreamListAdapter(Context context) {

		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confMan = ConfigurationManager.getConfig(context);
	}

	public Object getChild(int groupPosition, int childPosition) {

		// Returns null before setItems, or when either position is out of range.
		Object obj = null;
		try {
			obj = items.get(groups.get(groupPosition)).get(childPosition);
		} catch (Exception e) {
		}

		return obj;
	}

	/**
	 * Child ids are positions within their group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {

		// Returns 0 before setItems, because the null fields throw and the exception is caught.
		int count = 0;
		try {
			count = items.get(groups.get(groupPosition)).size();
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * This is the method that constructs the View and fills it with data.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Views are recycled: a new row is inflated only when none is passed in, and the
		// ViewHolder in its tag saves the view lookups.
		if (convertView == null) {
			convertView = (RelativeLayout) mInflater.inflate(
					R.layout.ustream_item_row, parent, false);

			holder = new ViewHolder();
			holder.commentBodyTxt = (TextView) convertView
					.findViewById(R.id.comment_body);
			holder.avatar = (ThreadedImageView2) convertView
					.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 114, 84);
			holder.replyBubble = (TextView) convertView
					.findViewById(R.id.comment_reply_bubble);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Load the thumbnail into the avatar view.
		holder.avatar.setImageUrl(items.get(groups.get(groupPosition))
				.get(childPosition).getValue("thumbnail"));

		// Every property is set on each bind, because a recycled view still carries the previous
		// row's state.
		holder.replyBubble.setTextColor(ThemeManager
				.getButtonTextColor(confMan));

		// For example, total_comments "3" gives the count bubble with the text "3", while a null
		// or "0" value gives the "+" bubble. A non-numeric value makes parseInt throw
		// NumberFormatException, which is not caught here.
		if (items.get(groups.get(groupPosition)).get(childPosition)
				.getValue("total_comments") != null
				&& Integer.parseInt(items.get(groups.get(groupPosition))
						.get(childPosition).getValue("total_comments")) > 0) {

			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(items.get(groups.get(groupPosition))
					.get(childPosition).getValue("total_comments"));
			// A new listener is attached on each bind, so a recycled bubble opens the row it now
			// shows.
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(
					groupPosition, childPosition, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));

		} else {

			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(
					groupPosition, childPosition,
					ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
		}

		holder.commentBodyTxt.setTextColor(listTextColor);
		holder.commentBodyTxt.setText(items.get(groups.get(groupPosition))
				.get(childPosition).getValue("title"));

		// ThemeManager picks the background state list from the child's position.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(
				childPosition, context));

		return convertView;
	}

	public Object getGroup(int groupPosition) {

		Object obj = null;
		try {
			obj = groups.get(groupPosition);
		} catch (Exception e) {
		}

		return obj;
	}

	public int getGroupCount() {

		// Returns 0 before setItems, which leaves the progress bar showing as the empty view.
		int count = 0;
		try {
			count = groups.size();
		} catch (Exception e) {
		}

		return count;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = (LinearLayout) mInflater.inflate(
					R.layout.expandable_list_group_item_row, parent, false);
			// The background is set only when the view is inflated; recycled group views keep it.
			convertView.setBackgroundDrawable(listGroupBackground);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setTextColor(listGroupTextColor);
		title.setText(groups.get(groupPosition));

		title.setTextColor(ThemeManager.getListTextColorBody(confMan));

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * This class is used by UstreamListAdapter to cache the objects it fills
	 * for a row. This class builds a cache so that lookups for views will be
	 * faster at runtime.
	 */
	private class ViewHolder {

		public ThreadedImageView2 avatar;
		public TextView commentBodyTxt;
		public TextView replyBubble;
	}

	/**
	 * Sets the items on the adapter.
	 * 
	 * @param items
	 */
	public void setItems(ArrayList<String> groups,
			Hashtable<String, ArrayList<DataRow>> items) {

		// The given references are stored as they are, and notifyDataSetChanged makes the list ask
		// for counts and views again.
		this.items = items;
		this.groups = groups;
		notifyDataSetChanged();
	}

	/**
	 * The OnTouchListener for the comment or "Add a Comment" bubbles that
	 * appear on each row item.
	 */
	private class OnBubbleTouchListener implements View.OnTouchListener {

		/**
		 * Positions are captured when the row is bound and looked up again when the bubble is
		 * released.
		 */
		private int groupPosition;

		private int childPosition;

		private int type;

		/**
		 * Set by any move after the press, so lifting after a drag does not open Comments; each
		 * new press resets it.
		 */
		private boolean isMoving;

		public OnBubbleTouchListener(int groupPosition, int childPosition,
				int type) {

			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.type = type;
		}

		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				isMoving = false;
				// Shows the pressed bubble drawable while the finger is down.
				v.setBackgroundDrawable(ThemeManager
						.getBubble(type, confMan, true));

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				// Moves leave the bubble unchanged.
				isMoving = true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				v.setBackgroundDrawable(ThemeManager
						.getBubble(type, confMan, false));

				// Only a press and release with no move in between counts as a tap.
				if (!isMoving) {

					try {
						
						// Comments receives the type "ustream", the row's guid and an id of "0".
						Intent intent = new Intent(context, Comments.class);
						
						intent.putExtra(
								"com.zalralor.application.commentType",
								"ustream");
						
						intent.putExtra("com.zalralor.application.guid",
								items
									.get(groups.get(groupPosition))
									.get(childPosition)
									.getValue("guid"));
						
						intent.putExtra("com.zalralor.application.id", "0");

						context.startActivity(intent);
					
					} catch (Exception e) {
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

				// A cancelled gesture restores the normal drawable without opening anything.
				v.setBackgroundDrawable(ThemeManager
						.getBubble(type, confMan, false));
			}

			// Every event is consumed, so the rest of the gesture is delivered to this listener.
			return true;
		}
	}
}
