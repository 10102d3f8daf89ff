/*
 * On a worker thread, builds a data model for one feed URL, choosing the model class from the
 * exact type string, and saves it to the cache file named by the key. When submitCallback is set,
 * it then reports the model through the network listener. Any exception while building or saving
 * goes to onCacheError with the key, URL and type.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.models.ExtrasDataModel;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.ProfilesDataModel;
import com.zalralor.models.StoreDataModel;
import com.zalralor.models.TopUserPreviewDataModel;
import com.zalralor.models.TopUsersDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.TourGoingUsersDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.models.UstreamDataModel;
import com.zalralor.models.VideosDataModel;

public class CacheThreadNetwork extends Thread {

	public static final String TAG = CacheThreadNetwork.class.getName();
	
	/**
	 * Stays null when the type matches none of the names; that null is then saved and passed to
	 * onCacheReady.
	 */
	private Object dataModel;
	private Context context;
	private String url, type;
	private OnNetworkCacheReadyListener callback;
	private Integer key;
	/**
	 * When false, the model is only saved and no success callback is made. Cache2 passes true on
	 * each of its calls.
	 */
	private boolean submitCallback;

	public CacheThreadNetwork(String url, Context context, String type, OnNetworkCacheReadyListener callback, Integer key, boolean submitCallback) {
		this.url = url;
		this.context = context;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.submitCallback = submitCallback;
	}

	@Override
	public void run() {
		try {
			// Matching is exact and case-sensitive: "Videos" builds VideosDataModel while "videos"
			// matches nothing. "Fan Wall" and "comments" both build CommentsDataModel, while "Play
			// List" and "Playlist" build different models. A null type throws at this first equals
			// and is reported through onCacheError.
			if (type.equals("News")) {
				dataModel = new NewsDataModel(url, context);
			} else if (type.equals("Fan Wall") || type.equals("comments")) {
				dataModel = new CommentsDataModel(url, context);
			} else if (type.equals("Videos")) {
				dataModel = new VideosDataModel(url, context);
			} else if (type.equals("Discography")) {
				dataModel = new DiscographyDataModel(url, context);
			} else if (type.equals("Photos")) {
				dataModel = new PhotosDataModel(url, context);
			} else if (type.equals("Tour")) {
				dataModel = new TourDataModel(url, context);
			} else if (type.equals("Show Photos")) {
				dataModel = new TourPhotosDataModel(url, context);
			} else if (type.equals("Play List")) {
				dataModel = new MusicDataModel(url, context);
			} else if (type.equals("Home")) {
				dataModel = new HomePhotosDataModel(url, context);
			} else if (type.equals("Band")) {
				dataModel = new BandDataModel(url, context);
			} else if (type.equals("Store")) {
				dataModel = new StoreDataModel(url, context);
			} else if (type.equals("AttendeesCacheProxy")) {
				dataModel = new AttendeesDataModel(url, context);
			} else if (type.equals("Items")) {
				dataModel = new ItemsDataModel(url, context);
			} else if (type.equals("Extras")) {
				dataModel = new ExtrasDataModel(url, context);
			} else if (type.equals("Links")) {
				dataModel = new ProfilesDataModel(url, context);
			} else if (type.equals("Ustream")) {
				dataModel = new UstreamDataModel(url, context);
			} else if (type.equals("Categories")) {
				dataModel = new CategoriesDataModel(url, context);
			} else if (type.equals("TopUsers")) {
				dataModel = new TopUsersDataModel(url, context);
			} else if (type.equals("TopUserPreview")) {
				dataModel = new TopUserPreviewDataModel(url, context);
			} else if (type.equals("Playlist")) {
				dataModel = new PlaylistDataModel(url, context);
			} else if (type.equals("TourGoingUsers")) {
				dataModel = new TourGoingUsersDataModel(url, context);
			} else if (type.equals("Favorites")) {
				dataModel = new FavoritesDataModel(url, context);
			}
			// The file name is the key as a string, the same name that Cache2 and CacheThreadDisk
			// look for.
			String filename = String.valueOf(key);
			FileSystemAccessor.getInstance().putObjectToFile(context, filename, dataModel);
			if(callback != null && submitCallback) {
				callback.onCacheReady(dataModel, key, url);
			}
		} catch (ClassCastException e) {
			if(callback != null) {
				callback.onCacheError(e, key, url, type);
			}
		} catch (Exception e) {
			if(callback != null) {
				callback.onCacheError(e, key, url, type);
			}
		}
	}
}
