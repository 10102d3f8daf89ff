/*
 * Binds a list of DataRow comments to inflated rows showing nickname, time, body, avatar and a
 * reply bubble, reusing row views through ViewHolder. setItems swaps in the list and refreshes the
 * view, and each getView reads the row's fields by key. The reply bubble shows the reply count or
 * "+". Through CommentBubbleTouchListener it opens CommentsReplies for that row. The context
 * passed in must be a ListActivity, since showComments casts it to start the activity.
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

public class CommentsListAdapter extends MoroBaseListAdapter {

	public static final String TAG = CommentsListAdapter.class.getName();

	/**
	 * Holds the very list passed to setItems, not a copy.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	private String commentType;
	private Context context;
	
	public CommentsListAdapter(Context context) {
		super(context);
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Keeps a row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		TextView posterName, body, postedBy, created_at, replyBubble;
		ThreadedImageView2 avatar;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) mInflater.inflate(R.layout.comment_item_row, parent, false);
			holder.body = (TextView)convertView.findViewById(R.id.comment_body);
			holder.postedBy = (TextView)convertView.findViewById(R.id.comment_posted_by);
			holder.posterName = (TextView)convertView.findViewById(R.id.comment_posted_nickname);
			holder.created_at = (TextView)convertView.findViewById(R.id.comment_created_at);
			holder.replyBubble = (TextView)convertView.findViewById(R.id.comment_reply_bubble);
			holder.avatar = (ThreadedImageView2) convertView.findViewById(R.id.comment_avatar);
			// init runs once per inflated row, not again when the row is recycled.
			holder.avatar.init(null, null, 50, 50);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Rebound on every call so recycled rows open the current row's user
		holder.avatar.setOnClickListener(new OnAvatarClickListener(context, 
				String.valueOf(items.get(position).getValue("user_id"))));

		// usernameTypeface, listTextColor and the bubble drawables are fields this class does not
		// declare, so they come from the base adapter.
		holder.postedBy.setTextColor(ThemeManager.getListTextColorInfo(confMan));
		holder.postedBy.setTypeface(usernameTypeface);
		holder.posterName.setText(items.get(position).getValue("nickname"));
		holder.posterName.setTypeface(usernameTypeface);
		holder.posterName.setTextColor(listTextColor);
		holder.created_at.setText(items.get(position).getValue("timeago"));
		holder.created_at.setTextColor(listTextColor);
		holder.created_at.setTypeface(usernameTypeface);
		holder.body.setText(items.get(position).getValue("body"));
		holder.body.setTextColor(listTextColor);
		
		holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
		
		// Example: replies "3" gives the count bubble reading 3, while null or "0" gives the add
		// bubble reading "+". A new listener is set on each bind, so a recycled bubble opens its
		// current row.
		if (items.get(position).getValue("replies")!=null && 
				Integer.parseInt(items.get(position).getValue("replies"))>0) {
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(items.get(position).getValue("replies"));
			
			holder.replyBubble.setOnTouchListener(
					new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));
			
		} else {
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			
			holder.replyBubble.setOnTouchListener(
					new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
		}
		
		holder.avatar.setImageUrl(items.get(position).getValue("profile_image"));
        
		// The background is picked per position, so it is reset on every bind rather than kept
		// from a recycled row.
		convertView.setBackgroundDrawable(
				ThemeManager.getListColorStates(position, context));
		
		return convertView;
	}

	/**
	 * The commentType stored here is what showComments passes on to CommentsReplies.
	 */
	public void setItems(ArrayList<DataRow> items, String tabType, String commentType, boolean isClearCache){
		this.items = items;
		this.commentType = commentType;
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the same extras as the activity's own showComments. An out-of-range position is
	 * ignored.
	 */
	private void showComments(int position) {
        try {
			Intent intent = new Intent(context, CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body", items.get(position).getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", items.get(position).getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", items.get(position).getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", items.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.created", items.get(position).getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", items.get(position).getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId", items.get(position).getValue("user_id"));
			((ListActivity)context).startActivityForResult(intent,-1);
        } catch (IndexOutOfBoundsException ioobe) {
        }
	}

	/**
	 * Touch listener to detect when the click was made.
	 *
	 */
	private class CommentBubbleTouchListener implements View.OnTouchListener {
		
		/**
		 * position is fixed when getView binds the listener, and type picks which bubble drawable
		 * is shown.
		 */
		private int position, type;
		/**
		 * Set by any MOVE after DOWN, so even a small drag keeps UP from opening replies.
		 */
		private boolean isMoving;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// DOWN shows the pressed bubble. UP and CANCEL restore the normal bubble, and only UP
			// opens replies, unless the finger moved since DOWN.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				isMoving = true;
			} else if ((event.getAction() == MotionEvent.ACTION_UP)){
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if (!isMoving) {
					showComments(position);
				}
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL)) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			// Returning true claims the gesture at DOWN, so the later MOVE, UP and CANCEL events
			// reach this listener.
			return true;
		}
	}
}
