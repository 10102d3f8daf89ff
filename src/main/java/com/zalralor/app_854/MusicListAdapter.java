/*
 * Binds playlist rows to a ListView: each row shows a track title, a play button that opens the
 * player UI and streams the track, and a buy button shown only when the row has a 7digital_url.
 * Rows are recycled through ViewHolder, so listeners, visibility and text are set again on every
 * bind. Music replaces the rows as a whole through setItems, and each touch listener keeps its row
 * position to look the row up in items when touched.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class MusicListAdapter extends MoroBaseListAdapter {

	/**
	 * Starts empty so getCount returns 0 before Music supplies rows.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private PreferenceManager prefMan;
	private LayoutInflater mInflater;
	private ConfigurationManager confMan;
	private Bitmap playButtonNormal;
	private Bitmap playButtonPressed;
	private MediaPlayerLayout mediaPlayer;
	private Context context;
	public static final String TAG = MusicListAdapter.class.getName();
	
	public MusicListAdapter(Context context, MediaPlayerLayout mediaPlayer) {
		super(context);
		this.context = context;
		this.mediaPlayer = mediaPlayer;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get ConfigurationManagerInstance
		confMan = ConfigurationManager.getConfig(context);
		// Get PreferenceManagerInstance
		prefMan = new PreferenceManager(context);
		// Play button images
		playButtonNormal = ThemeManager.getPlayButtonBitmap(confMan, false);
		playButtonPressed = ThemeManager.getPlayButtonBitmap(confMan, true);
	}
	
	/**
	 * Stores the caller's list by reference; Music keeps the same list in musicItems.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated only when no recycled view is offered; otherwise the views are
		// reused from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) mInflater.inflate(R.layout.music_item_row, parent, false);
			holder.playButton = (ImageView) convertView.findViewById(R.id.music_list_play_button);
			holder.title = (TextView) convertView.findViewById(R.id.music_list_song_title);
			holder.buyButton = (TextView) convertView.findViewById(R.id.music_list_buy_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Setup play button
		holder.playButton.setOnTouchListener(new PlayButtonTouchListener(position));
		holder.playButton.setImageBitmap(playButton);
		// set up optional buy button
		
		if (items.get(position).getValue("7digital_url") != null) {
			holder.buyButton.setVisibility(View.VISIBLE);
			
			holder.buyButton.setBackgroundDrawable(buyButton);
			holder.buyButton.setOnTouchListener(new BuySongListener(position));
			holder.buyButton.setTextColor(buttonTextColor);
		} else {
			holder.buyButton.setVisibility(View.GONE);
		}
		
		holder.title.setText(items.get(position).getValue("title"));
		holder.title.setTextColor(listTextColor);
		
		// The background is recomputed from the position so a recycled row gets the colour for
		// where it now sits.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		
		return convertView;
	}
	
	private void startPlayingSelection(int position) {
		try {
			// Nothing happens when the player has a playlist, is playing, and its current item has
			// the same guid as this row; otherwise the row is streamed. An exception from the
			// check or from starting playback is caught here, and the tap then has no further
			// effect.
			if (mediaPlayer.getPlaylist().size() > 0 && MediaPlayerLayout.mediaStreamer.isPlaying()
					&& items.get(position).getValue("guid").equals(
					mediaPlayer.getCurrentPlayingItem().getValue("guid"))) {
			} else {
				mediaPlayer.startStreaming(items.get(position));
			}
		} catch (Exception e) {
			
		}
	}
	
	private class ViewHolder {
		public TextView buyButton;
		public ImageView playButton;
		public TextView title;
	}
	
	private class PlayButtonTouchListener implements View.OnTouchListener {
		private int position;

		public PlayButtonTouchListener(int position) {
			this.position = position;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView image = (ImageView) v;
			
			// DOWN and MOVE show the pressed image; UP and CANCEL restore the normal one.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				image.setImageBitmap(playButtonPressed);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				image.setImageBitmap(playButtonPressed);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				image.setImageBitmap(playButtonNormal);
				// The player UI is opened first when the is_player_open preference is false.
				// Unlike the buy button, a lift after movement still plays.
				if (!prefMan.getBooleanPreference("is_player_open")) {
					mediaPlayer.setPlayerUiState(MediaPlayerLayout.PLAYER_UI_STATE_OPEN);
				}
				startPlayingSelection(position);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				image.setImageBitmap(playButtonNormal);
			}
			// Returning true consumes DOWN, which is what lets this listener receive the MOVE, UP
			// and CANCEL events that follow.
			return true;
		}
		
	}
	
	private class BuySongListener implements View.OnTouchListener {
		
		private int currPos;
		private boolean isMoving;

		public BuySongListener(int currPos) {
			this.currPos = currPos;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A move since DOWN keeps the lift from opening the link.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(buyButtonPressed);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(buyButton);
				if (!isMoving) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(items.get(currPos).getValue("7digital_url")));
					// The adapter only holds a Context, and starting an activity from a
					// non-Activity context needs a new task.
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
