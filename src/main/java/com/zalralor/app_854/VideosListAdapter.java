/*
 * Binds a list of DataRow videos to rows that show a thumbnail, a title, a comment bubble and an
 * optional buy button, and turns touches into actions. A row click opens VideosPreview, a
 * thumbnail click plays the video, a bubble tap opens the preview with comment posting started,
 * and the buy button opens buy_url in a viewer. Playing uses BcPlayer when the row has Brightcove
 * token and id values and a VIEW intent otherwise; after a start it pauses startup music and logs
 * the play on a background thread. Each listener stores the position it was bound with and reads
 * the videos list only when the event arrives, so setItems can change which row that position
 * means.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class VideosListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	
	public static final String TAG = NewsListAdapter.class.getName();
	
	private LayoutInflater mInflater;
	/**
	 * This field is replaced, not copied, by setItems.
	 */
	private ArrayList<DataRow> videos = new ArrayList<DataRow>();
	private ConfigurationManager confMan;
	private Context context;
	/**
	 * The device id is used to build the play-logging URL.
	 */
	private String deviceId;
	
	public VideosListAdapter(Context c) {
		super(c);
		context = c;
        mInflater =  (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confMan = ConfigurationManager.getConfig(c);
        
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tm.getDeviceId();
	}

	public int getCount() {
		try {
			// If setItems stored null, the catch makes the list report 0 rows instead of throwing.
			return videos.size();
		} catch (Exception e) {
			return 0;
		}
	}

	public Object getItem(int position) {
		try {
			return videos.get(position);
		} catch (IndexOutOfBoundsException e) {
			return position;
		}
	}

	public long getItemId(int position) {
		try {
			// The id value is parsed as a long; a missing or non-numeric id, such as "abc", gives
			// 0.
			return Long.parseLong(videos.get(position).getValue("id"));
		} catch (Exception e) {
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A row view is inflated only when there is no recycled one; the ViewHolder kept in its
		// tag lets recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = (RelativeLayout) mInflater.inflate(R.layout.videos_item_row,parent,false);
			holder = new ViewHolder();
			holder.commentBodyTxt = (TextView) convertView.findViewById(R.id.comment_body);
			holder.avatar = (ThreadedImageView2) convertView.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 114, 84);
			holder.replyBubble = (TextView) convertView.findViewById(R.id.comment_reply_bubble);
			holder.buyButton = (TextView) convertView.findViewById(R.id.video_buy_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again on each call, because a recycled view still holds the previous
		// row's thumbnail, text, listeners and visibility.
		holder.avatar.setImageUrl(videos.get(position).getValue("thumbnail"));
		
		holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
		
		
		
		
		// For example, total_comments "3" shows a bubble reading 3 that opens the comments, while
		// a missing value or "0" shows "+" for adding a comment.
		if (videos.get(position).getValue("total_comments") != null
				&& Integer.parseInt(videos.get(position).getValue("total_comments")) > 0) {
			
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(videos.get(position).getValue("total_comments"));
			// A new listener replaces the one from the view's previous use, so the bubble acts on
			// the row now shown.
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS));
			
		} else {
			
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(position, ThemeManager.BUBBLE_TYPE_ADD_COMMENT));
			
		}
		
		holder.avatar.setOnClickListener(new OnThumbClickListener(position));
		
		holder.commentBodyTxt.setTextColor(listTextColor);
		holder.commentBodyTxt.setText(videos.get(position).getValue("title"));
		
		String buy_url = videos.get(position).getValue("buy_url");
		
		// A missing or empty buy_url hides the button with GONE, so the row keeps no space for it.
		if (buy_url != null && ! buy_url.equals("")) {
			holder.buyButton.setVisibility(View.VISIBLE);
			holder.buyButton.setBackgroundDrawable(buyButton);
			holder.buyButton.setOnTouchListener(new BuyVideoListener(position));
			holder.buyButton.setTextColor(buttonTextColor);
		} else {
			holder.buyButton.setVisibility(View.GONE);
		}

		// The background is chosen by position, so it is set on every bind rather than only on
		// inflation.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		
		return convertView;
	}
	
	/**
	 * Stores the caller's list itself and asks the list view to redraw from it.
	 */
	public void setItems(ArrayList<DataRow> items) {
		videos = items;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {

		public ThreadedImageView2 avatar;
		public TextView commentBodyTxt;
		public TextView replyBubble;
		public TextView buyButton;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// A row tap opens the preview without starting a comment; only the bubble passes true.
		openPreview(position, false);
	}
	
	private void playVideo(int position) {

		try {
			// The Brightcove path needs both values; if bc_video_id is not a number, parseLong
			// throws and the catch shows the cannot-play toast.
			if (videos.get(position).getValue("bc_token") != null && videos.get(position).getValue("bc_video_id") != null) {
				Intent intent = new Intent(context, BcPlayer.class);
				intent.putExtra("com.zalralor.application.videoId", Long.parseLong(videos.get(position).getValue("bc_video_id")));
				intent.putExtra("com.zalralor.application.APIToken", videos.get(position).getValue("bc_token"));
		        context.startActivity(intent);
		        pauseMusic();
		        logVideoPlay(position);
			} else if (Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(videos.get(position).getValue("url")))){
				
				if (videos.get(position).getValue("url") != null && videos.get(position).getValue("url").contains("youtube")) {
					Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(position).getValue("url")));
					context.startActivity(videoPlayerIntent);
					
				} else {
		  
					Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
			        videoPlayerIntent.setDataAndType(Uri.parse(videos.get(position).getValue("url")), "video/*"); 
					context.startActivity(videoPlayerIntent);
				}
				// Music is paused and the play logged only after startActivity has returned
				// without throwing.
				pauseMusic();
				logVideoPlay(position);
			} else {
				Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the play-count request on a new thread and ignores the response; the row is looked up
	 * when the thread runs, so it reads from whatever list setItems has installed by then.
	 */
	public void logVideoPlay(int position) {
		// Now log the video play
		final int p = position;
		Thread t = new Thread() {
			public void run() {
				String url = confMan.getVideoClickUrl(deviceId, videos.get(p).getValue("id"));
				HttpClient httpClient = HttpClient.getInstance(context);
				httpClient.makeHttpGetRequestGetString(url);
			}
		};
		
		t.start();
	}
	
	public void pauseMusic() {
		// Pausing happens only when startup music is enabled and a streamer exists.
		if (confMan.isMusicAtStartUp() && MediaPlayerLayout.mediaStreamer != null ) {
			MediaPlayerLayout.mediaStreamer.pause();
		}
	}
	
	/**
	 *  Open the video preview page
	 * @param position int position
	 * @param startCommentPosting boolean to indicate if comment posting should start right away
	 */
	private void openPreview(int position, boolean startCommentPosting) {
		// The row is passed as separate id, guid and buy_url extras and also as its full keys and
		// values in two string lists.
		Intent i = new Intent(context, VideosPreview.class);
		i.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
		i.putExtra("com.zalralor.application.guid", videos.get(position).getValue("guid"));
		i.putExtra("com.zalralor.application.id", videos.get(position).getValue("id"));
		i.putExtra("com.zalralor.application.buyUrl", videos.get(position).getValue("buy_url"));
		i.putExtra("com.zalralor.application.autostartCommentPosting", startCommentPosting);
		i.putStringArrayListExtra("com.zalralor.application.itemKeys",videos.get(position).getArrayListKeys());
		i.putStringArrayListExtra("com.zalralor.application.itemValues",videos.get(position).getArrayListValues());
		
		
		context.startActivity(i);
	}

	private class OnThumbClickListener implements View.OnClickListener {
		
		private int position;
		
		public OnThumbClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			playVideo(position);
		}
		
	}
	
	private class OnBubbleTouchListener implements View.OnTouchListener {
		
		/**
		 * The position is fixed when the row is bound.
		 */
		private int position;
		private int type;
		// Set by a move since the last press, so that a drag does not open the preview.
		private boolean isMoving;
		
		public OnBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returning true on ACTION_DOWN claims the gesture, so the later MOVE, UP and CANCEL
			// events reach this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Highlight the button
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(this.type, confMan, true));

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Any move reported after the press, even a small one, stops the tap from counting
				// on release.
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				v.setBackgroundDrawable(ThemeManager.getBubble(this.type, confMan, false));
				 
				if (isMoving == false) {
					try {
						// If the list has become shorter since this row was bound, the lookup
						// fails and the tap is ignored.
						openPreview(this.position,true);
					} catch (IndexOutOfBoundsException e) {
					}
				}
			
				
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture only restores the normal bubble and opens nothing.
				v.setBackgroundDrawable(ThemeManager.getBubble(this.type, confMan, false));
			}

			return true;
		}
	}
	
/**
 * Uses the same press, move and release handling as the bubble listener, but swaps between the
 * pressed and normal buy drawables.
 */
private class BuyVideoListener implements View.OnTouchListener {

   private int currPos;
   // Set by a move since the last press, so that a drag does not open the buy link.
   private boolean isMoving;
			
   public BuyVideoListener(int currPos) {
	   this.currPos = currPos;
   }
   
   @Override
   public boolean onTouch(View v, MotionEvent event) {
		
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		isMoving = false;
		v.setBackgroundDrawable(buyButtonPressed);
	} else if (event.getAction() == MotionEvent.ACTION_MOVE){
		isMoving = true;
	} else if (event.getAction() == MotionEvent.ACTION_UP) {	
		v.setBackgroundDrawable(buyButton);
		if (isMoving == false) {
			// There is no bounds catch here, unlike the bubble listener.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(currPos).getValue("buy_url")));  
	    	// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context given to the
	    	// adapter is not an Activity.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
		}
	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		v.setBackgroundDrawable(buyButton);
	} 

	return true;
   }
}
}
