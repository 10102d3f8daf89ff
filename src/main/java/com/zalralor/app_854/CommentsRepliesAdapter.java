/*
 * Binds reply rows for the replies list and opens a reply's own thread when its bubble is tapped.
 * CommentsReplies hands it the list through setItems, which triggers a redraw. getView then fills
 * a new or recycled row from the DataRow at each position, using a ViewHolder stored as the view
 * tag to skip repeated lookups. Each bound bubble gets a CommentBubbleTouchListener holding its
 * position, and a tap on it calls showComments to start another CommentsReplies screen.
 */
package com.zalralor.app_854;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class CommentsRepliesAdapter extends MoroBaseListAdapter {
	
	public static final String TAG = CommentsRepliesAdapter.class.getName();
	
	/**
	 * Holds a row's child views so a recycled row skips findViewById; one holder is made for each
	 * inflated row and kept in its tag.
	 */
	private class ViewHolder {
       ThreadedImageView2 avatar;
       TextView           body;
       TextView           created_at;
       TextView           postedBy;
       TextView           posterName;
       TextView           replyBubble;
       
	}

	/**
	 * Replaced as a whole by setItems, which keeps the caller's list itself rather than a copy.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private Context context; 
	private LayoutInflater mInflater;
	private ConfigurationManager confMan;
	/**
	 * Passed on in the extras of every thread opened from a bubble.
	 */
	private String commentType;
	
	
	public CommentsRepliesAdapter(Context ctx, String commentType) {
		super(ctx);
		context   = ctx;
		confMan   = ConfigurationManager.getConfig(ctx);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.commentType = commentType;
	}
	
	
	public void setItems(ArrayList<DataRow> val) {
		items = val;
		// Makes the list call getCount and getView again for the new rows.
		notifyDataSetChanged();
	}
	

	public int getCount() {
		// Stays 0 if items is null, since the exception is caught.
		int count = 0;
		try{
			count =  items.size();
		}catch(Exception e) {}
		return count;		
	}


	public Object getItem(int location) {
		// Stays null for a position outside the list instead of throwing.
		Object item = null;
		try{
			item =  items.get(location);
		}catch(Exception e) {}
		return item;		
	}


	public long getItemId(int position) {
		// Row ids are just positions, so they change when rows are inserted in front of them.
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
			
		// Only a new row is inflated and looked up; a recycled row reuses its holder, so every
		// field below is set again to overwrite the previous row's values.
		if (convertView == null) {
			holder            = new ViewHolder();
			convertView       = (RelativeLayout) mInflater.inflate(R.layout.comment_item_row, parent, false);
			holder.body       = (TextView) convertView.findViewById(R.id.comment_body);
			holder.postedBy   = (TextView) convertView.findViewById(R.id.comment_posted_by);
			holder.posterName = (TextView) convertView.findViewById(R.id.comment_posted_nickname);
			holder.created_at = (TextView) convertView.findViewById(R.id.comment_created_at);
			holder.replyBubble= (TextView) convertView.findViewById(R.id.comment_reply_bubble);
			holder.avatar     = (ThreadedImageView2) convertView.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 50,50);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind so recycled rows open the right user
		holder.avatar.setOnClickListener(new OnAvatarClickListener(context, String.valueOf(items.get(position).getValue("user_id"))));			
		
		holder.postedBy.setTextColor(listTextColorInfo);
		holder.postedBy.setTypeface(usernameTypeface);
		
		holder.posterName.setText( items.get(position).getValue("nickname"));
		holder.posterName.setTypeface(usernameTypeface);
		holder.posterName.setTextColor(listTextColor);
				
		holder.created_at.setText( items.get(position).getValue("timeago"));
		holder.created_at.setTextColor(listTextColorInfo);
		holder.created_at.setTypeface(usernameTypeface);
		
		holder.body.setText( items.get(position).getValue("body"));
		holder.body.setTextColor(listTextColor);

		// Reply bubble:
		holder.replyBubble.setTextColor( ThemeManager.getButtonTextColor(confMan) );
		// The reply count string is parsed as an integer: "3" gives the count bubble showing 3,
		// and "0" gives the add bubble showing +.
		if ( Integer.parseInt( items.get(position).getValue("replies")) > 0 ) {
			// It has replies
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText( items.get(position).getValue("replies") );
			// A new listener is made on every bind, so a recycled bubble opens the row now shown
			// at this position.
			holder.replyBubble.setOnTouchListener( new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS) );
		} else {
			// It has no replies
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText( "+" );
			holder.replyBubble.setOnTouchListener( new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT) );
		}
		
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		
		holder.avatar.setImageUrl( items.get(position).getValue("profile_image") );

		return convertView;
	}
	
	
	private void showComments(int position) {
		try {
			// context must be the ListActivity that owns the list, because the launch below casts
			// it; the extras match what CommentsReplies.onCreate reads.
			Intent intent = new Intent(context, CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType",  commentType);
			intent.putExtra("com.zalralor.application.body",         items.get(position).getValue("body"));
			intent.putExtra("com.zalralor.application.nickname",     items.get(position).getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", items.get(position).getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId",       items.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.created",      items.get(position).getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId",       items.get(position).getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId",       items.get(position).getValue("user_id"));
			((ListActivity) context).startActivityForResult(intent, -1);
		} catch(IndexOutOfBoundsException e) { } // swallow.
	}
	
	
	private class CommentBubbleTouchListener implements View.OnTouchListener {
		private int position;
		private int type;
		/**
		 * Reset on each press, so a drag in one gesture does not block a tap in the next.
		 */
		private boolean moveFlag;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type     = type;
		}
		
		public boolean onTouch(View v, MotionEvent event) {	
			// An ACTION_MOVE since the last ACTION_DOWN keeps the lift from opening the thread.
			if ( event.getAction() == MotionEvent.ACTION_DOWN  ) {
				moveFlag = false;
				// The pressed form of the bubble stays until the finger lifts or the gesture is
				// cancelled.
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true) );				
			} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
				moveFlag = true;
			} else if ( event.getAction() == MotionEvent.ACTION_UP    ) {
				v.setBackgroundDrawable( ThemeManager.getBubble(type, confMan, false) );
				if (!moveFlag) {
					showComments( position );
				}
			} else if ( event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable( ThemeManager.getBubble(type, confMan, false) );
			}
			
			// Consuming every event keeps this view as the gesture's target, so it receives the
			// MOVE and UP events that follow DOWN.
			return true;	
		}	
	} // end of CommentBubbleTouchListener class
}
