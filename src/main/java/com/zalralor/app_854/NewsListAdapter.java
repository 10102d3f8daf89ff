/*
 * Binds news rows to a list and opens a detail screen when a row or its comment bubble is tapped.
 * setItems appends DataRow entries from a NewsDataModel, and first adds one synthetic
 * featured-image row when the list is still empty. getView renders each row in one of two layouts:
 * an image-only row, or a text row with an avatar and a comment bubble. Both row clicks and bubble
 * taps go through showPreview, which passes the row's fields to NewsPreview as intent extras.
 * Colors, drawables and the typeface used while binding are fields that this class reads but does
 * not declare.
 */
package com.zalralor.app_854;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class NewsListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener  {
	public final static String TAG = NewsListAdapter.class.getName();
	
	/**
	 * Rows in display order, so a list position indexes straight into this list; the code here
	 * only ever appends to it.
	 */
	private ArrayList<DataRow> news = new ArrayList<DataRow>();
	private Context context;
	private LayoutInflater mInflater;
	private ConfigurationManager confMan;
	
	public NewsListAdapter(Context sessionContext) {
		super(sessionContext);
		context = sessionContext;
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the row count, falling back to 0 if the size lookup throws.
	 */
	public int getCount() {
		int list = 0;
		try {
			list = news.size();
		} catch (Exception e) {}
		return list;
	}

	/**
	 * An out-of-range position yields null instead of an exception, because the exception is
	 * swallowed.
	 */
	public Object getItem(int position) {
		Object item = null;
		try {
			item = news.get(position);
		} catch (Exception e) {}
		return item;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across inserts.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Lookups run only when a fresh row is inflated; recycled rows reuse the holder stored in
		// the view's tag.
		if (convertView == null) {
			
			convertView = (RelativeLayout)mInflater.inflate(R.layout.news_item_row, parent, false);
			
			holder = new ViewHolder();
			holder.commentBodyTxt = (TextView)convertView.findViewById(R.id.comment_body);
			holder.commentTitle = (TextView)convertView.findViewById(R.id.comment_title);
			holder.timeago = (TextView)convertView.findViewById(R.id.timeago);
			holder.avatar = (ThreadedImageView2)convertView.findViewById(R.id.avatar);
			// Runs once per inflated row, not on each rebind.
			holder.avatar.init(null, null, 84, 84);
			holder.replyBubble = (TextView)convertView.findViewById(R.id.comment_reply_bubble);
			holder.featuredImage = (ThreadedImageView)convertView.findViewById(R.id.featuredImage);
			holder.bubbleWrapper = (LinearLayout)convertView.findViewById(R.id.bubble_wrapper);
			holder.textWrapper = (LinearLayout)convertView.findViewById(R.id.text_wrapper);
			holder.featuredWrapper = (LinearLayout)convertView.findViewById(R.id.featuredImageWrapper);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// A row with a featured_image value shows only the image wrapper. Recycled views can come
		// from either layout, so each branch sets the visibility of every wrapper.
		if (news.get(position).getValue("featured_image") != null) {
			
			holder.featuredImage.setImageUrl(news.get(position).getValue("featured_image"));
			holder.avatar.setVisibility(View.GONE);
			holder.bubbleWrapper.setVisibility(View.GONE);
			holder.textWrapper.setVisibility(View.GONE);
			holder.featuredWrapper.setVisibility(View.VISIBLE);
			holder.featuredWrapper = (LinearLayout)convertView.findViewById(R.id.featuredImageWrapper);
		} else {
			
			holder.avatar.setVisibility(View.VISIBLE);
			holder.bubbleWrapper.setVisibility(View.VISIBLE);
			holder.textWrapper.setVisibility(View.VISIBLE);
			holder.featuredWrapper.setVisibility(View.GONE);
			holder.replyBubble.setTextColor(buttonTextColor);
			// Missing or "0" total_comments shows a "+" add bubble, while "3" shows a bubble
			// reading 3. A value is parsed only when it is non-null.
			if (news.get(position).getValue("total_comments") != null && Integer.parseInt(news.get(position).getValue("total_comments")) > 0) {
				holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
				holder.replyBubble.setText(news.get(position).getValue("total_comments"));
				// A new listener is set on every bind, which replaces the one left on a recycled
				// view for its old position.
				holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));
			} else {
				holder.replyBubble.setText("+");
				holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
				holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
			}
			
			holder.commentBodyTxt.setText(news.get(position).getValue("description"));
			holder.commentBodyTxt.setTextColor(listTextColor);
			holder.commentTitle.setText(news.get(position).getValue("title"));
			holder.commentTitle.setTextColor(listTextColorTitle);
			holder.timeago.setText(news.get(position).getValue("timeago"));
			holder.timeago.setTextColor(listTextColor);
			holder.timeago.setTypeface(usernameTypeface);
			holder.avatar.setImageUrl(news.get(position).getValue("thumbnail"));
		}
		// Every row, featured or not, gets a position-based background.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		public TextView 			commentBodyTxt;
		public TextView				commentTitle;
		public TextView				timeago;
		public ThreadedImageView2 	avatar;
		public TextView				replyBubble;
		public ThreadedImageView	featuredImage;
		public LinearLayout			bubbleWrapper;
		public LinearLayout			textWrapper;
		public LinearLayout			featuredWrapper;
	}
	
	/**
	 * Shows the pressed bubble on down and the normal bubble on up or cancel. It opens the preview
	 * only when no move event came between down and up. Because it returns true, a touch on the
	 * bubble is consumed and does not reach the row click.
	 */
	private class CommentBubbleTouchListener implements View.OnTouchListener {
		
		private int position;
		private int type;
		private boolean isMoving;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Reset on each down, so a drag in an earlier gesture does not block the next tap.
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            	isMoving = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP){
            	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
            	if (!isMoving) {
            		showPreview(position);
            	}
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
            }
			return true;
		}
	}
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showPreview(position);
	}

	/**
	 * Each call appends that type's rows after the current ones; nothing here clears the list. The
	 * featured row is added only while the list is empty, so it can only sit at index 0 and is
	 * added at most once.
	 */
	public void setItems(NewsDataModel data, String newsType) {
		if (news.size() == 0 && data.getFeaturedImageUrl() != null) {
			DataRow featuredImageDataRow = new DataRow();
			// The row is built as parallel key/value arrays of length 1, holding only
			// featured_image.
			featuredImageDataRow.keys = new String[1];
			featuredImageDataRow.values = new String[1];
			featuredImageDataRow.keys[0] = "featured_image";
			featuredImageDataRow.values[0] = data.getFeaturedImageUrl();
			news.add(featuredImageDataRow);
		}
		ArrayList<DataRow> rows = data.getNewsType(newsType);
		
		for (DataRow item : rows) {
			
			news.add(item);
			
		}
		// Tells the list to re-query getCount and getView.
		notifyDataSetChanged();
	}
	
	/**
	 * Only rows with a guid open the preview, so tapping the synthetic featured row, which has no
	 * guid, does nothing. The context must be an Activity for the cast. NewsPreview reads these
	 * extra keys back by the same names.
	 */
	private void showPreview(int position) {
		if (news.get(position).getValue("guid") != null) {
			Intent i = new Intent(context, NewsPreview.class);
			i.putExtra("com.zalralor.application.newsType", news.get(position).getValue("type"));
			i.putExtra("com.zalralor.application.id", news.get(position).getValue("id"));
			i.putExtra("com.zalralor.application.replyCount", news.get(position).getValue("total_comments"));
			i.putExtra("com.zalralor.application.title", news.get(position).getValue("title"));
			i.putExtra("com.zalralor.application.fullpost", news.get(position).getValue("fullpost"));
			i.putExtra("com.zalralor.application.guid", news.get(position).getValue("guid"));
			i.putExtra("com.zalralor.application.timeAgo", news.get(position).getValue("timeago"));
			((Activity)context).startActivityForResult(i, -1);
		}
	}
}
