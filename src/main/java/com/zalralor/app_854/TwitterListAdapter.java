/*
 * Binds a growing list of DataRow items to list rows and opens a TwitterPreview activity for a
 * row. A row opens either from a tap on the row through onItemClick, or from a press and release
 * on the row's reply bubble. setItems appends the given rows and asks the list to redraw, and
 * nothing here ever removes a row. getView reuses recycled row views through a ViewHolder kept in
 * the view's tag. It then rebinds every field, because a recycled view still shows whatever the
 * previous position left in it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TwitterListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	public static final String TAG = TwitterListAdapter.class.getName();
	private Context context;
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	
	/**
	 * Rows in display order, indexed directly by the list position; setItems only ever appends to
	 * it.
	 */
	private ArrayList<DataRow> news = new ArrayList<DataRow>();

	public TwitterListAdapter(Context context) {
		super(context);
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return news.size();
	}

	public Object getItem(int position) {
		// A position at or past the end gives null rather than throwing.
		return (news.size() > position ? news.get(position) : null);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an item's id depends on where it sits in the list.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // A row view is inflated only when there is none to recycle, and its child lookups are
        // cached once in the holder so later binds skip findViewById.
        if (convertView == null) {
            convertView = (RelativeLayout)mInflater.inflate(R.layout.twitter_item_row, parent, false);
            
            holder = new ViewHolder();
            holder.commentBodyTxt = (TextView)convertView.findViewById(R.id.comment_body);
            holder.commentTitle = (TextView)convertView.findViewById(R.id.comment_title);
            holder.avatar = (ThreadedImageView2)convertView.findViewById(R.id.comment_avatar);
            holder.avatar.init(10, null, 48, 48);
            holder.replyBubble = (TextView)convertView.findViewById(R.id.replybubble);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Each branch sets the background, text and touch listener together, so a recycled row
        // never keeps the previous position's bubble. For example, "3" gives the count style
        // showing 3, while "0" or a missing value gives "+" in the add-comment style. A present
        // value must be numeric text, because parseInt throws on anything else.
        holder.replyBubble.setTextColor(buttonTextColor);
        if (news.get(position).getValue("total_comments") != null && Integer.parseInt(news.get(position).getValue("total_comments")) > 0) {
        	holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
        	holder.replyBubble.setText(news.get(position).getValue("total_comments"));
            // A new listener is made on every bind so it captures the position now shown,
            // replacing the one from the view's earlier use.
            holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));
        } else {
        	holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
        	holder.replyBubble.setText("+");
        	holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
        }
        
        holder.commentBodyTxt.setText(news.get(position).getValue("description"));
        holder.commentBodyTxt.setTextColor(listTextColor);
        holder.commentTitle.setText(news.get(position).getValue("title"));
        holder.commentTitle.setTextColor(listTextColorTitle);
        holder.avatar.setImageUrl(news.get(position).getValue("thumbnail"));
        
        // The background drawable is picked by position through ThemeManager, so it also has to be
        // reset on every bind.
        convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        return convertView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);
	}
	
	/**
	 * Appends rather than replaces, so passing the same rows twice lists them twice;
	 * notifyDataSetChanged then makes the list call getView again.
	 */
	public void setItems(ArrayList<DataRow> items) {
		for (DataRow dr : items) {
			news.add(dr);
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the row's fields into the extras that TwitterPreview reads in onCreate, and the
	 * "fullpost" value travels as the body. The context must be an Activity because of the cast
	 * below. Android treats a negative request code like a plain start, so no result comes back.
	 */
	private void showPreview(int position) {
		Intent i = new Intent(context, TwitterPreview.class);
		i.putExtra("com.zalralor.application.replyCount", news.get(position).getValue("total_comments"));
		i.putExtra("com.zalralor.application.guid", news.get(position).getValue("guid"));
		i.putExtra("com.zalralor.application.type", news.get(position).getValue("type"));
		i.putExtra("com.zalralor.application.title", news.get(position).getValue("title"));
		i.putExtra("com.zalralor.application.body", news.get(position).getValue("fullpost"));
		i.putExtra("com.zalralor.application.timeago", news.get(position).getValue("timeago"));
		i.putExtra("com.zalralor.application.thumbnail", news.get(position).getValue("thumbnail"));
		((Activity)context).startActivityForResult(i, -1);
	}
	
	private class ViewHolder {
		public TextView commentBodyTxt;
		public TextView commentTitle;
		public ThreadedImageView2 avatar;
		public TextView replyBubble;
	}
	
	/**
	 * Shows the pressed bubble style on down and the normal style on up or cancel. It opens the
	 * preview on up only when no move came since the down. Returning true for every event claims
	 * the whole gesture for the bubble.
	 */
	private class CommentBubbleTouchListener implements View.OnTouchListener {
		
		private int position;
		private int type;
		// Set by a move since the last press, so that a drag does not open the preview.
		private boolean isMoving;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}

		/**
		 * Any move event, however small, sets isMoving, so even a slight slide before lifting
		 * opens nothing.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Stay; we'll reset the background on lift.
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if (!isMoving) showPreview(position);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture only restores the normal style and never opens the preview.
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			return true;
		}
	};
}
