/*
 * Plays a playlist of audio items through one static MediaPlayer. Items whose "streamformat" is
 * "audio/mpeg" are prepared directly from their URL, and any other item is treated as a live
 * stream that a DownloadThread feeds to the player as a file descriptor. The constructor loads the
 * playlist on a background thread and posts playlistReady, which either starts playback or sets
 * the idle state. makePlayer builds a fresh player wired to this object, setNextItem picks its
 * source, and onPrepared starts playback, the progress updates and a notification. onCompletion
 * then advances an MP3 playlist or reloads a live stream's downloaded data. State, progress and
 * errors go to optional listeners, and a missing listener is skipped by catching the exception its
 * call throws.
 */
package com.zalralor.streaming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;

import com.zalralor.app_854.Music;
import com.zalralor.app_854.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Single instance that receives all MediaPlayer callbacks and keeps the playlist, position and
 * state that the Handler runnables share.
 */
public class MediaStreamer3
		implements OnCompletionListener, OnPreparedListener,
					OnErrorListener, OnInfoListener,
					OnSeekCompleteListener, OnBufferingUpdateListener {
	
	/**
	 * Its hashCode is the notification id used by showNotification and cancelled by destroy,
	 * onCompletion and hideNotification.
	 */
	public static final String TAG = MediaStreamer3.class.getName();
	
	/**
	 * Only an exact match with STREAM_FORMAT_MP3_STRING selects MP3, and any other "streamformat"
	 * value selects live.
	 */
	public static final int STREAM_FORMAT_MP3 = 0;
	public static final String STREAM_FORMAT_MP3_STRING = "audio/mpeg";
	public static final int STREAM_FORMAT_LIVE = 1;
	public static final String STREAM_FORMAT_LIVE_STRING = "streaming";
	
	/**
	 * Values passed to the state listener and returned by getPlayerState.
	 */
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_LOADING = 4;
	public static final int STATE_IDLE = 5;
	public static final int STATE_DESTROYED = 6;
	
	/**
	 * Milliseconds between progress updates, used with postDelayed.
	 */
	public static final int CALLBACK_DELAY = 1000;
	
	/**
	 * Singleton built by getInstance and cleared only by destroy(true).
	 */
	private static MediaStreamer3 ms3;
	/**
	 * Static player, replaced by each makePlayer call, which first stops and releases the
	 * previous one through destroyNoStateChange.
	 */
	private static MediaPlayer mp;
	
	private Context context;
	
	private String source;
	private ArrayList<DataRow> playlist;
	
	/**
	 * Index into playlist; setNextItem wraps it to 0 once it passes the last item.
	 */
	private int currPlayingIndex;
	/**
	 * Live-stream position in milliseconds, saved when a buffered chunk finishes; onPrepared seeks
	 * to it and setNextItem resets it to 0.
	 */
	private int currPlayerPosition;
	private int streamFormat;
	/**
	 * Percent from 0 to 100, computed only for MP3 and reset to 0 by start and onError.
	 */
	private int progress;
	private int playerState;
	/**
	 * "mm:ss" for MP3 or "hh:mm:ss" for live, rebuilt by makeTime.
	 */
	private String elapsedTime;
	
	/**
	 * Bound to the constructing thread's Looper, so every posted runnable and progress update runs
	 * on that thread.
	 */
	private Handler handler;
	private ConfigurationManager confMan;
	
	/**
	 * Exists only once a live item has been started; calls on it made earlier throw and are
	 * caught.
	 */
	private DownloadThread downloadThread;
	
	private NotificationManager noteMan;
	
	private MediaStreamerOnStateChangedListener stateChangedListener;
	private MediaStreamerOnProgressChangedListener progressChangedListener;
	private MediaStreamerOnErrorListener errorListener;
	
	
	/**
	 * The state stays LOADING until the background playlist load posts playlistReady.
	 */
	public MediaStreamer3(String source, Context context) {
		playlist = new ArrayList<DataRow>();
		handler = new Handler();
		playerState = STATE_LOADING;
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
		this.source = source;
		currPlayingIndex = 0;
		elapsedTime = "00:00";
		handler = new Handler();
		noteMan = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		getPlaylist();
	}// Constructor
	
	
	// Gets single instance
	public static MediaStreamer3 getInstance(String source, Context context) {
		// The arguments matter only on the first call, and later calls return the existing
		// instance unchanged.
		if(ms3 == null) {
			ms3 = new MediaStreamer3(source, context);
		}
		return ms3;
	}// getInstance
	
	
	public void setOnErrorListener(MediaStreamerOnErrorListener listener) {
		errorListener = listener;
	}// setOnErrorListener
	

	public void setOnStateChangedListener(MediaStreamerOnStateChangedListener listener) {
		stateChangedListener = listener;
	}// setOnStateChangedListener
	
	
	public void setOnProgressChangedListener(MediaStreamerOnProgressChangedListener listener) {
		progressChangedListener = listener;
	}// setOnProgressChangedListener
	
	
	/**
	 * ************* LISTENER METHODS BEGIN *************
	 */
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// MP3: advance the index and report COMPLETED, so that playlistReady sees COMPLETED
			// and calls makePlayer for the next track.
			if (streamFormat == STREAM_FORMAT_MP3) {
				++currPlayingIndex;
				playerState = STATE_COMPLETED;
				try {
					stateChangedListener.handleStateChanged(playerState);
				} catch (Exception e) {
					// no listener
				}
				handler.post(playlistReady);
			} else {
				// A live stream paused by pause() stops here on purpose; otherwise the buffered
				// data ran out, so the position is saved and the same download is reloaded.
				if(playerState != STATE_PAUSED) {
					playerState = STATE_COMPLETED;
					try {
						stateChangedListener.handleStateChanged(playerState);
					} catch (Exception e) {
						// no listener
					}
					currPlayerPosition = mp.getCurrentPosition();
					handler.post(bufferPlayComplete);
				}
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every path, including the early return.
			noteMan.cancel(TAG.hashCode());
		}
	}// onCompletion

	

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (streamFormat == STREAM_FORMAT_MP3) {
			playerState = STATE_LOADING;
			try {
				stateChangedListener.handleStateChanged(playerState);
			} catch (Exception e) {
				// no listener
			}
		} else {
			// Resumes 100 ms past the point where the previous buffered chunk ended.
			mp.seekTo(currPlayerPosition + 100);
		}
		// For both formats start() reports PLAYING, so an MP3 listener sees LOADING and then
		// PLAYING.
		start();
		showNotification();
	}// onPrepared

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			// The player is released, but the instance is kept for a later startStreaming.
			playerState = STATE_COMPLETED;
			try {
				stateChangedListener.handleStateChanged(playerState);
			} catch (Exception e) {
				// no listener
			}
			progress = 0;
			errorListener.handleError("Media player says there was an error " + what + " " + extra);
			destroy(false);
		} catch (Exception e) {
			return false;
		}
		return false;
	}// onError

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false marks the info event as not handled.
		return false;
	}// onInfo

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}// onSeekComplete

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}// onBufferingUpdate
	
	/**
	 * ************* LISTENER METHODS END *************
	 */
	
	public void startStreaming() {
		// Restarts the item at currPlayingIndex from the beginning.
		destroy(false);
		playerState = STATE_LOADING;
		try {
			stateChangedListener.handleStateChanged(playerState);
		} catch (Exception e) {
			// no listener
		}
		makePlayer();
	}// startStreaming (normal)
	
	public void startStreaming(DataRow item) {
		destroy(false);
		playerState = STATE_LOADING;
		try {
			stateChangedListener.handleStateChanged(playerState);
		} catch (Exception e) {
			// no listener
		}
		// An item already in the playlist under the same guid is replayed in place rather than
		// added again.
		currPlayingIndex = addNewItem(item);
		makePlayer();
	}// startStreaming by DataRow of item to play. Will start with this item.
	
	public void startStreaming(ArrayList<DataRow> items) {
		destroy(false);
		// The caller's list itself is stored, not a copy, and no LOADING notice is sent before
		// makePlayer.
		playlist = items;
		currPlayingIndex = 0;
		makePlayer();
	}// startStreaming by ArrayList of items to play
	
	public void start() {
		try {
			mp.start();
			// If mp.start throws, the progress, updates and state are left as they were.
			progress = 0;
			startProgressCalculator();
			playerState = STATE_PLAYING;
			stateChangedListener.handleStateChanged(playerState);
		} catch (Exception e) {
		}
	}// start
	
	
	public void pause() {
		hideNotification();
		try {
			playerState = STATE_PAUSED;
			try {
				stateChangedListener.handleStateChanged(playerState);
			} catch (Exception e) {
				// no listener
			}
			
			// MP3 pauses in place; a live stream is torn down completely and its cached data
			// cleared, so resume must rebuild it.
			if(streamFormat == STREAM_FORMAT_MP3) {
				mp.pause();
			}
			else {
				// This keeps the PAUSED state, which makes onCompletion's live branch ignore the
				// stop.
				destroyNoStateChange();
				downloadThread.done();
				Cache.clearLivestreamCache(context);
			}
		} catch (Exception e) {
		}
	}// pause
	
	
	public void resume() {
		try {
			if(streamFormat == STREAM_FORMAT_MP3) {
				mp.start();
				startProgressCalculator();
				playerState = STATE_PLAYING;
				try {
					stateChangedListener.handleStateChanged(playerState);
				} catch (Exception e) {
					// no listener
				}
			} else {
				// A live stream restarts from a new download at position 0, because setNextItem
				// resets currPlayerPosition.
				makePlayer();
			}
			showNotification();
		} catch (Exception e) {
			try {
				errorListener.handleError("Error in resume()");   
			} catch (Exception e1) {
				// no listener
			}
		}
	}// resume
	
	public void playNextItem() {
		destroy(false);
		// Moving past the last item wraps to the first one in setNextItem.
		++currPlayingIndex;
		makePlayer();
	}// playNextItem
	
	
	/**
	 * With kill set to true, the static player and singleton are dropped, so the next getInstance
	 * builds a new instance and reloads the playlist.
	 */
	public void destroy(boolean kill) {
		noteMan.cancel(TAG.hashCode());
		try {
			mp.stop();
		} catch (Exception e) {
		}
		try {
			mp.release();
		} catch (Exception e) {
		}
		try {
			downloadThread.done();
		} catch (Exception e) {
		}
		playerState = STATE_DESTROYED;
		try {
			stateChangedListener.handleStateChanged(playerState);
		} catch (Exception e) {
			// no listener
		}
		if(kill) {
			mp = null;
			ms3 = null;
		}
	}// destroy
	
	/**
	 * Same teardown as destroy, but the state and the notification are left unchanged.
	 */
	public void destroyNoStateChange() {
		try {
			mp.stop();
		} catch (Exception e) {
		}
		try {
			mp.release();
		} catch (Exception e) {
		}
		try {
			downloadThread.done();
		} catch (Exception e) {
		}
	}// destroy (doesn't kill the instance)
	
	
	/**
	 * Returns null when the index is out of range, for example when the playlist is empty or
	 * onCompletion has moved past the end before the index wraps.
	 */
	public DataRow getCurrentPlayingItem() {
		DataRow row = null;
		try {
			row = playlist.get(currPlayingIndex);
		} catch (Exception e) {
		}
		return row;
	}// getCurrentPlayingItem
	
	public int getPlayerState() {
		return playerState;
	}// getPlayerState
	
	public int getProgress() {
		return progress;
	}// getProgress
	
	public String getElapsedTime() {
		return elapsedTime;
	}// getElapsedTime
	
	public boolean isPlaying() {
		boolean b = false;
		try {
			// A missing or released player counts as not playing.
			b = mp.isPlaying();
		} catch (Exception e) {
		}
		return b;
	}// isPlaying
	
	public ArrayList<DataRow> getCurrentPlaylist() {
		return playlist;
	}// getCurrentPlaylist
	
	
	/**
	 * Each run reschedules itself only while the player is playing, so the updates stop after a
	 * pause or completion, after one final listener call.
	 */
	private void startProgressCalculator() {
		try {
			Runnable updater = new Runnable() {
				public void run() {
	            	try {
		            	if(mp.isPlaying() == true){
		            		if(streamFormat == STREAM_FORMAT_MP3) {
		            			// For example, position 45000 ms of a 180000 ms duration gives
		            			// 0.25 * 100 = 25.
		            			progress = (int) (((float) mp.getCurrentPosition() / (float) mp.getDuration()) * 100);
		            		}
		            		makeTime();
		            		startProgressCalculator();
		            	}
		            	progressChangedListener.handleProgressChanged(progress, elapsedTime);
	            	} catch (Exception e) {
	            		// no listener
	            	}
				}// run
			};// Runnable
			handler.postDelayed(updater, CALLBACK_DELAY);
		} catch (Exception e) {
		}
	}// startProgressCalculator
	
	
	private void makeTime() {
		int currPos = mp.getCurrentPosition();
		// Formatting "%%0%dd" with 2 yields "%02d", a two-digit zero-padded field.
		String fillWith = "%%0%dd";
		String currFill = String.format(fillWith, 2);
		
		// setup seconds string
		currPos /= 1000;
		// For 3725000 ms, currPos becomes 3725 s, giving seconds 5 → "05", minutes 125 / 60 = 2 →
		// "02" and hours 1 → "01", so live shows "01:02:05" and MP3 shows "02:05".
		String secsStr = String.format(currFill, currPos % 60);
		
		// setup minutes string
		String minsStr = String.format(currFill, (currPos % 3600) / 60);
		
		// setup hours string
		String hrsStr = String.format(currFill, currPos / 3600);
		
		if (streamFormat == STREAM_FORMAT_LIVE) {
			elapsedTime = hrsStr + ":" + minsStr + ":" + secsStr;
		} else {
			elapsedTime = minsStr + ":" + secsStr;
		}
	}// makeTime
	
	
	/**
	 * Runs off the Handler thread; if loading fails, the playlist stays empty and playlistReady is
	 * never posted.
	 */
	private void getPlaylist() {
		Thread t = new Thread() {
			public void run() {
				try {
					MusicDataModel mdm = new MusicDataModel(source, context);
					if(confMan.isMusicAtStartUp()) {
						playlist = mdm.getStartUpMusic();
					} else {
						playlist = mdm.getData();
					}
					handler.post(playlistReady);			
				} catch (Exception e) {
				}
			}// run
		};// Thread
		t.start();
	}// getPlaylist
	
	
	private Runnable playlistReady = new Runnable() {
		public void run() {
			// After a finished track the next one starts; at startup playback starts by itself
			// only when music-at-startup is configured, otherwise the streamer waits idle.
			if(playerState == STATE_COMPLETED || (confMan.isMusicAtStartUp() && playerState != STATE_PLAYING)) {
				makePlayer();
			} else {
				playerState = STATE_IDLE;
			}
			// Reports LOADING when makePlayer ran, and IDLE otherwise.
			try {
				stateChangedListener.handleStateChanged(playerState);
			} catch (Exception e) {
				// no listener
			}
		}// run
	};// Runnable (playlistReady)
	
	
	private void makePlayer() {
		// The previous player and download must be released before the static reference is
		// replaced.
		destroyNoStateChange();
		playerState = STATE_LOADING;
		mp =  new MediaPlayer();
		mp.setOnBufferingUpdateListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnInfoListener(this);
		mp.setOnSeekCompleteListener(this);
		// The stream type is set before any prepare, as MediaPlayer requires.
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setNextItem();
	}// makePlayer
	
	
	private void setNextItem() {
		try {
			currPlayerPosition = 0;
			// With 3 items, index 3 becomes 0; with an empty playlist, get(0) throws and the
			// generic branch reports an error.
			if(currPlayingIndex > playlist.size()-1) {
				currPlayingIndex = 0;
			}
			if (playlist.get(currPlayingIndex).getValue("streamformat").equals(
					STREAM_FORMAT_MP3_STRING)) {
				streamFormat = STREAM_FORMAT_MP3;
			} else {
				streamFormat = STREAM_FORMAT_LIVE;
			}
			switch (streamFormat) {
			case STREAM_FORMAT_MP3:
				mp.setDataSource(playlist.get(currPlayingIndex).getValue("url"));
				// Asynchronous preparation ends in onPrepared, which starts playback.
				mp.prepareAsync();
				break;
			case STREAM_FORMAT_LIVE:
				beginLiveStreamingThread();
				break;
			}
		} catch (IllegalArgumentException e) {
			// Validate URL
			try {
				errorListener.handleError("IllegalArgumentException in setNextItem()");
			} catch (Exception e1) {
				// nothing to handle here
			}
		} catch (IllegalStateException e) {
			try {
				errorListener.handleError("IllegalStateException in setNextItem()");
			} catch (Exception e1) {
				// nothing to handle here
			}
		} catch (IOException e) {
			// Unable to open URL
			try {
				errorListener.handleError("IOException in setNextItem()");
			} catch (Exception e1) {
				// nothing to handle here
			}
		} catch (Exception e) {
			try {
				errorListener.handleError("Uknown Exception in setNextItem() " + e.getMessage());
			} catch (Exception e1) {
				// nothing to handle here
			}
		}
	}// setNextItem
	
	
	/**
	 * Items are matched by guid, so a repeated item reuses its existing index instead of being
	 * added again; an item without a guid matches none.
	 */
	private int addNewItem(DataRow item) {
		int i = 0;
		for (i = 0; i < playlist.size(); i++) {
			if (playlist.get(i).getValue("guid") != null && playlist.get(i).getValue("guid").equals(item.getValue("guid"))) {
				return i;
			}
		}
		// A new item is appended, so its index is size - 1.
		playlist.add(item);
		i = playlist.size() - 1;
		return i;
	}// addNewItem
	
	
	private void beginLiveStreamingThread() {
		Runnable callback = new Runnable() {
			public void run() {
				try {
					// Repeated "data available" callbacks are ignored while playing; otherwise the
					// downloaded file is attached, and onPrepared follows.
					if(playerState != STATE_PLAYING) {
						mp.setDataSource(downloadThread.getFd());
						mp.prepareAsync();
					}
				} catch (Exception e) {
					// nothing to handle here
				}
			}// run (new file now available)
		};// Runnable
		downloadThread = new DownloadThread(context, playlist.get(currPlayingIndex), callback);
		downloadThread.start();
	}// beginLiveStreamingThread
	
	
	private Runnable bufferPlayComplete = new Runnable() {
		public void run() {
			playerState = STATE_LOADING;
			try {
				stateChangedListener.handleStateChanged(playerState);
			} catch (Exception e) {
				// no listener
			}
			try {
				// Reuses the same player: reset allows setDataSource again, which rereads the
				// descriptor with whatever the download has added since.
				mp.reset();
				mp.setDataSource(downloadThread.getFd());
				mp.prepare();
			} catch (Exception e) {
				// If rereading fails, the item is rebuilt from scratch, which starts a new
				// download at position 0.
				makePlayer();
			}
		}// run
	};// Runnable (bufferPlayComplete)
	
	private void showNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = R.drawable.icon;
		CharSequence tickerText = context.getResources().getString(R.string.now_playing) + 
				" " + 
				getCurrentPlayingItem().getValue("title");

		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		CharSequence contentTitle = tickerText;
		CharSequence contentText = "";
		Intent notificationIntent = new Intent(context, Music.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		// The notification cannot be swiped away; it is removed only by cancelling the
		// TAG.hashCode id.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(TAG.hashCode(), notification);

	}// showNotification
	
	private void hideNotification() {
		NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nf.cancel(TAG.hashCode());
	}// hideNotification
	
}
