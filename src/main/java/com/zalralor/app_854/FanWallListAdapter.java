/*
 * Binds fan wall comment rows to recycled list rows and turns taps into new screens. getView fills
 * a cached holder from the row at a position, picks either a reply-count bubble or an add-reply
 * bubble, and shows a thumbnail only when the row has one. A row tap (onItemClick) and a bubble
 * release without movement both go through showComments, which copies the row's fields into an
 * intent for the replies screen. A thumbnail tap opens an image preview. Every lookup reads the
 * shared comments list by position when the event happens, so after setComments the same position
 * resolves to the new row.
 */
package com.zalralor.app_854;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.Iterator;

public class FanWallListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {

	public static final String TAG = FanWallListAdapter.class.getName();
	
	/**
	 * Holds the rows in display order. Positions from getView, the listeners and onItemClick all
	 * index into this list, and only setComments changes its contents.
	 */
	private ArrayList<DataRow> comments;
	private LayoutInflater mInflater;
	private Context context;
	private ConfigurationManager confMan;
	
	public FanWallListAdapter(Context context) {
		super(context);
		comments = new ArrayList<DataRow>();
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns 0 instead of failing if reading the size throws.
	 */
	public int getCount() {
		int count = 0;
		try{count = comments.size();} catch(Exception e){}
		return count;
	}

	/**
	 * Returns null for a position outside the list, because the IndexOutOfBoundsException from get
	 * is swallowed.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {item = comments.get(position);} catch(Exception e) {}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View vi, ViewGroup parent) {
		CommentsViewHolder viewHolder;
		// Colours, typefaces and image sizes are set only when a row is first inflated. A recycled
		// row keeps them and reuses the holder stored as its tag, so only the per-row data below
		// is bound again.
		if(vi == null){
			viewHolder = new CommentsViewHolder();
			vi = (RelativeLayout)mInflater.inflate(R.layout.fanwall_item_row, parent, false);
			viewHolder.body = (TextView)vi.findViewById(R.id.comment_body);
			viewHolder.body.setTextColor(listTextColor);
			viewHolder.posterName = (TextView)vi.findViewById(R.id.nickname);
			viewHolder.posterName.setTypeface(usernameTypeface);
			viewHolder.posterName.setTextColor(listTextColorTitle);
			viewHolder.created_at = (TextView)vi.findViewById(R.id.comment_created_at);
			viewHolder.created_at.setTextColor(listTextColorInfo);
			viewHolder.created_at.setTypeface(usernameTypeface);
			viewHolder.replyBubble = (TextView)vi.findViewById(R.id.replybubble);
			viewHolder.replyBubble.setTextColor(buttonTextColor);
			viewHolder.avatar = (ThreadedImageView2)vi.findViewById(R.id.comment_avatar);
			viewHolder.avatar.init(null, null, 50, 50);
			viewHolder.thumbnail = (ThreadedImageView2)vi.findViewById(R.id.thumbnail);
			viewHolder.thumbnail.init(5, null, 101, 101);
			vi.setTag(viewHolder);
		}else {
			viewHolder = (CommentsViewHolder)vi.getTag();
		}
		// Listeners are rebuilt on every bind so that a recycled row acts on its new position, not
		// the one it was first built for.
		viewHolder.avatar.setOnClickListener(new OnAvatarClickListener(context, comments.get(position).getValue("user_id")));
		viewHolder.posterName.setText(comments.get(position).getValue("nickname"));
		viewHolder.created_at.setText(comments.get(position).getValue("timeago"));
		viewHolder.body.setText(comments.get(position).getValue("body"));
		try {
			// A replies value above zero shows the count bubble, so "3" shows 3. The value "0", a
			// negative number, or anything parseInt rejects, such as null or "abc", gets the "+"
			// add-reply bubble instead.
			if(Integer.parseInt(comments.get(position).getValue("replies")) > 0) {
				viewHolder.replyBubble.setBackgroundDrawable(bubbleNumComments);
				viewHolder.replyBubble.setText(comments.get(position).getValue("replies"));
				viewHolder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));
			}else {
				viewHolder.replyBubble.setBackgroundDrawable(bubbleAddComment);
				viewHolder.replyBubble.setText("+");
				viewHolder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
			}
		} catch (NumberFormatException e) {
			viewHolder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			viewHolder.replyBubble.setText("+");
			viewHolder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
		}
		viewHolder.avatar.setImageUrl(comments.get(position).getValue("profile_image"));
		// Visibility is set in both branches because a recycled row may still show the previous
		// row's thumbnail.
		if(comments.get(position).getValue("thumbnail") != null){
			viewHolder.thumbnail.setVisibility(View.VISIBLE);
			viewHolder.thumbnail.setImageUrl(comments.get(position).getValue("thumbnail"));
			viewHolder.thumbnail.setOnClickListener(new OnThumbnailClickListener(position));
		}else {
			viewHolder.thumbnail.setVisibility(View.GONE);
		}
		vi.setBackgroundDrawable(ThemeManager.getListBubbleColorStates(context));
		return vi;


	}

	/**
	 * Replaces the rows with the given ones.
	 */
	public void setComments(ArrayList<DataRow> items){
		// Only the list is copied, so later changes to the passed list do not reach the adapter,
		// but the rows themselves are shared. A null argument throws NullPointerException after
		// the old rows have already been cleared.
		comments.clear();
		notifyDataSetChanged(); 

		Iterator<DataRow> it =  items.iterator();
		while(it.hasNext()){
			DataRow row = it.next();
			comments.add(row);
		}
		notifyDataSetChanged();
	}

	private class CommentsViewHolder{
		TextView body;
		TextView posterName;
		TextView created_at;
		TextView replyBubble;
		ThreadedImageView2 avatar;
		ThreadedImageView2 thumbnail;
	}

	/**
	 * The context must be a ListActivity, or the cast throws ClassCastException. The extras come
	 * from the row at this position at call time. Because the request code is negative, Android
	 * starts the replies screen without delivering a result back.
	 */
	private void showComments(int position){
		Intent commentsIntent = new Intent(context, CommentsReplies.class);
		commentsIntent.putExtra("com.zalralor.application.commentType", StringHelper.removeSpaces("Fan Wall"));
		commentsIntent.putExtra("com.zalralor.application.body", comments.get(position).getValue("body"));
		commentsIntent.putExtra("com.zalralor.application.nickname", comments.get(position).getValue("nickname"));
		commentsIntent.putExtra("com.zalralor.application.profileImage", comments.get(position).getValue("profile_image"));
		commentsIntent.putExtra("com.zalralor.application.thisId", comments.get(position).getValue("id"));
		commentsIntent.putExtra("com.zalralor.application.created", comments.get(position).getValue("timeago"));
		commentsIntent.putExtra("com.zalralor.application.itemId", comments.get(position).getValue("item_id"));
		commentsIntent.putExtra("com.zalralor.application.userId", comments.get(position).getValue("user_id"));
		((ListActivity)context).startActivityForResult(commentsIntent, -1);
	}

	private class CommentBubbleTouchListener implements View.OnTouchListener {

		private int position;
		private int type;
		/**
		 * Set by any ACTION_MOVE after the press, however small, and cleared again on the next
		 * ACTION_DOWN.
		 */
		private boolean isMoving;

		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		/**
		 * Press shows the pressed bubble; release restores it and opens the replies unless the
		 * finger moved since the press; cancel only restores it. Every event is consumed by
		 * returning true.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// moves leave the bubble state unchanged
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if (!isMoving) {
					showComments(position);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			return true;
		}
	};

	/**
	 * Reads the row when clicked, not when bound, so it sends whatever row sits at that position
	 * after a setComments call.
	 */
	private class OnThumbnailClickListener implements View.OnClickListener {

		private int position;

		public OnThumbnailClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context, ImagePreview.class);
			// The row's fullsize value goes in under the thumbnail key, so the preview receives
			// the fullsize entry rather than the row's thumbnail value.
			intent.putExtra("com.zalralor.application.thumbnail", comments.get(position).getValue("fullsize"));
			intent.putExtra("com.zalralor.application.id", comments.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.title", comments.get(position).getValue("body"));
			context.startActivity(intent);
		}
	}


	/**
	 * Row taps share showComments with the bubble, so both open the same replies screen for that
	 * position.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);

	}
}
