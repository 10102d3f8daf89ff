/*
 * Shows the device's saved favorites in a list, and lets the user open or remove each one. On
 * creation it builds the list, its empty view and its context menu, then asks Cache2 for the
 * favorites feed keyed by the device id. The callback stores the rows and posts a runnable to the
 * handler, so the adapter is updated on the UI thread. Tapping a row, or choosing View, maps the
 * row's type and controller to a detail feed, and when that feed arrives a second runnable builds
 * an intent for the matching preview screen. Delete calls the remove URL on a worker thread and
 * then reloads the list from a fresh copy.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.VideosDataModel;
import com.zalralor.views.EmptyView;

import java.util.ArrayList;

public class FavoritesList extends MoroListActivity implements OnDataReadyListener, AdapterView.OnItemClickListener {

	public static final String TAG = FavoritesList.class.getName();

	private ProgressBar progress;
	private ConfigurationManager confMan;
	private FavoritesDataModel favoritesDataModel;
	private ArrayList<DataRow> items;
	private FavoritesListAdapter listAdapter;
	private String deviceId;
	private EmptyView emptyView;
	/**
	 * Created along with the activity on the main thread, so runnables posted from cache callbacks
	 * or the delete thread run where views may be touched.
	 */
	private Handler handler = new Handler();
	private static final int MENU_DELETE = 0;
	private static final int MENU_VIEW = 1;
	/**
	 * From configType through itemType, these fields are the selection state that viewFavorite
	 * writes and onItemDataReady reads after the detail feed returns, with data filled in by
	 * OnSingleItemDataReady. Only one selection is held at a time, so a later tap overwrites them.
	 */
	private String configType;
	private String dataType;
	private String selectedId;
	private Object data;
	private String dataSource;
	private String controller;
	private int itemType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is passed into every favorites and detail URL built in this activity.
		deviceId = tm.getDeviceId();

		progress = (ProgressBar)findViewById(R.id.progress);

		// The background image is shown only when the configuration supplies one; otherwise it is
		// left as the layout defines it.
		if(confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
		}

		listAdapter = new FavoritesListAdapter(getApplicationContext());
		setListAdapter(listAdapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true); 

		emptyView = new EmptyView(getApplicationContext());
		emptyView.setTitle(getString(R.string.empty_favorites_title));
		emptyView.setBody(getString(R.string.empty_favorites_body));
		emptyView.setIcon(R.drawable.favorites);
		emptyView.init();
		// The empty view is layered over the content. Once it is registered below, the list shows
		// it whenever the adapter count is 0, which includes the time before the first load while
		// items is still null.
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		getListView().setEmptyView(emptyView);
		
		registerForContextMenu(getListView());
		
		getListView().setOnItemClickListener(this);

		// The launching intent must carry extras. The flag is passed straight to the cache as its
		// fresh-copy argument.
		Bundle extras = getIntent().getExtras(); 
		boolean isFreshCopy = extras.getBoolean("com.zalralor.application.isFreshCopy");
		getFavorites(isFreshCopy);
	}

	/**
	 * Shows both progress indicators and requests the "index" favorites URL. The result comes back
	 * to this activity's onDataReady or onDataError under the "Favorites" type.
	 */
	private void getFavorites(boolean isFreshCopy) {
		setProgressBarIndeterminateVisibility(true);
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getFavoritesUrl("index", deviceId, null);
		Cache2.getInstance().getFeed(url, getApplicationContext(), isFreshCopy, "Favorites", this);
	}

	public void onDataError(Exception e, String type) {
		
	}
	/**
	 * The error path also posts dataReady, so the spinners are hidden. Items keeps its previous
	 * value, which is null on a first load, so the empty view appears.
	 */
	public void onDataError(Exception e) {
		handler.post(dataReady);
	}

	/**
	 * The cache callback may not run on the UI thread, so the model is only stored here and the
	 * view update is posted.
	 */
	public void onDataReady(Object _data) {
		favoritesDataModel = (FavoritesDataModel) _data;
		items = favoritesDataModel.getItems();
		handler.post(dataReady);
	}

	private Runnable dataReady = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			// Replaces the adapter's rows and triggers a redraw.
			listAdapter.setItems(items);
		}
	};

	/**
	 * Runs after a remove request. It hides the progress indicators and then refetches with a
	 * fresh copy, which shows them again until the list without the removed row arrives.
	 */
	private Runnable itemDeleted = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);	
			setProgressBarIndeterminateVisibility(false);
			getFavorites(true);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// A tap takes the same path as the View entry of the context menu.
		viewFavorite(position);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
		// These ids are matched in onContextItemSelected, and the order argument lists Delete
		// before View.
		menu.add(0, MENU_DELETE, 0, getString(R.string.delete));
		menu.add(0, MENU_VIEW, 1, getString(R.string.view));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position is the row's index in the adapter, and it is also the index into items,
		// because the adapter reads items.get(position).
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch(item.getItemId()) {
		case MENU_DELETE:
			deleteFavorite(info.position);
			break;
		case MENU_VIEW:
			viewFavorite(info.position);
			break;
		}
		return false;
	}

	private void deleteFavorite(int position) {
		progress.setVisibility(View.VISIBLE);	
		setProgressBarIndeterminateVisibility(true);
		// The value is copied into a final local so the anonymous Thread can capture it, as Java
		// requires for local variables used in inner classes.
		final int itemPosition = position;
		Thread t = new Thread() {
			public void run() {
				// The favorite is removed by its "id" value, not by "content_guid". Items is read
				// here on the worker thread.
				String url = confMan.getFavoritesUrl("remove", deviceId, items.get(itemPosition).getValue("id"));
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				// The response is not inspected. The list is reloaded afterwards in either case.
				httpClient.makeHttpGetRequestGetString(url);
				handler.post(itemDeleted);
			}
		};
		t.start();
	}
	
	/**
	 * Picks a detail feed URL and config type from the row's "type" and "controller" values, then
	 * calls getData. For example, type "news" with content_guid "abc" gives
	 * getNewsDetailUrl(deviceId, "abc") and the config type "News".
	 */
	private void viewFavorite(int position) {
		dataType = items.get(position).getValue("type");
		selectedId = items.get(position).getValue("content_guid");
		controller = items.get(position).getValue("controller");

		// Comments, fanwall and show photos have no feed to fetch: a fan-wall or comment favorite
		// opens the wall, as the updates list does, and a show-photos one nothing.
		if(dataType.equals("fanwall") || dataType.equals("comments") || dataType.equals("showphotos")) {
			if(!dataType.equals("showphotos"))
				startActivity(new Intent(getApplicationContext(), FanWall.class));
			return;
		} 
		
		else if(dataType.equals("music")) {
			// Music favorites from DiscDetailViewController fetch the whole discography; any other
			// music favorite fetches the play-list detail for selectedId.
			if(controller.equals("DiscDetailViewController")) {
				dataSource = confMan.getDiscographyUrl(deviceId);
				configType = "Discography";
			} else {
				dataSource = confMan.getMusicDetailUrl(deviceId, selectedId);
				configType = "Play List";
			}	
		}
		
		else if(dataType.equals("news")) {
			dataSource = confMan.getNewsDetailUrl(deviceId, selectedId);
			configType = "News";
		}
		
		else if(dataType.equals("photos")) {
			// Photos and albums fetch a full list rather than a single entry, and the selected
			// entry is found later by selectedId in onItemDataReady.
			dataSource = confMan.getPhotosUrl(deviceId, "0");
			configType = "Photos";
		}
		
		else if(dataType.equals("shows")) {
			dataSource = confMan.getToursDetailUrl(deviceId, selectedId);
			configType = "Tour";
		}
		
		else if(dataType.equals("videos")) {
			dataSource = confMan.getVideosDetailUrl(deviceId, selectedId);
			configType = "Videos";
		}
		
		else if(dataType.equals("albums")) {
			dataSource = confMan.getDiscographyUrl(deviceId, "0");
			configType = "Discography";
		}
		
		else if(dataType.equals("items")) {
			configType = "Items";
			
			// item type is derived from the controller name
			if(items.get(position).getValue("controller").contains("Speakers")) {
				itemType = ConfigurationManager.ITEM_TYPE_SPEAKERS;
			} 
			else if(items.get(position).getValue("controller").contains("Directory")) {
				itemType = ConfigurationManager.ITEM_TYPE_DIRECTORY;
			} 
			else if(items.get(position).getValue("controller").contains("Item")) {
				itemType = ConfigurationManager.ITEM_TYPE_BOOKS;
			}
			dataSource = confMan.getItemsUrl(deviceId, itemType);
		}

		// A type that matches no branch still reaches getData, using the dataSource and configType
		// left from the previous selection, or null on the first.
		getData();
	}

	/**
	 * Detail feeds are always requested as fresh copies. The result goes to a new
	 * OnSingleItemDataReady rather than to this activity, so it never replaces the favorites rows.
	 */
	private void getData() {
		setProgressBarIndeterminateVisibility(true);
		progress.setVisibility(View.VISIBLE);
		Cache2.getInstance().getFeed(dataSource, getApplicationContext(), true, configType, new OnSingleItemDataReady());
	}

	/**
	 * Runs on the UI thread once data holds the detail model. It casts data according to dataType,
	 * looks up the row for selectedId, and copies that row's values into extras for the preview
	 * screen.
	 */
	private Runnable onItemDataReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			Intent intent = null;
			try {

				if(dataType.equals("music") || dataType.equals("albums")) {
					// This mirrors the URL choice in viewFavorite: albums, and music from
					// DiscDetailViewController, hold a discography model, while other music holds
					// a play-list model.
					if(dataType.equals("albums") || controller.equals("DiscDetailViewController")) {
						DiscographyDataModel discoModel = (DiscographyDataModel) data;							
						DataRow selectedRecord = discoModel.getItem(selectedId);
						intent = new Intent(FavoritesList.this.getApplicationContext(), DiscographyPreview.class);
						intent.putExtra("com.zalralor.application.title", selectedRecord.getValue("title"));
						intent.putExtra("com.zalralor.application.guid", selectedRecord.getValue("guid"));
						intent.putExtra("com.zalralor.application.sevenDigitalUrl", selectedRecord.getValue("7digital_url"));
						intent.putExtra("com.zalralor.application.thumbnail", selectedRecord.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.description", selectedRecord.getValue("description"));			 
					} else {
						MusicDataModel playlistModel = (MusicDataModel) data;
						DataRow selectedSong = playlistModel.getData(selectedId);
						intent = new Intent(FavoritesList.this.getApplicationContext(), MusicPreview.class);
						intent.putStringArrayListExtra("com.zalralor.application.itemValues", selectedSong.getArrayListValues());
						intent.putStringArrayListExtra("com.zalralor.application.itemKeys", selectedSong.getArrayListKeys());
						intent.putExtra("com.zalralor.application.commentType", "Music");
						intent.putExtra("com.zalralor.application.title", selectedSong.getValue("title"));
						intent.putExtra("com.zalralor.application.album", selectedSong.getValue("album"));
						intent.putExtra("com.zalralor.application.thumbnail", selectedSong.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.notes", selectedSong.getValue("description"));
						intent.putExtra("com.zalralor.application.lyrics", selectedSong.getValue("lyrics"));
						intent.putExtra("com.zalralor.application.artist", selectedSong.getValue("artist"));
						intent.putExtra("com.zalralor.application.guid", selectedSong.getValue("guid"));
						intent.putExtra("com.zalralor.application.likes", selectedSong.getValue("likes"));
						intent.putExtra("com.zalralor.appplication.amazonUrl", selectedSong.getValue("amazon_url"));
						intent.putExtra("com.zalralor.application.sevenDigitalUrl", selectedSong.getValue("7digital_url"));
					} 
				}

				else if(dataType.equals("news")) {
					NewsDataModel newsDataModel = (NewsDataModel) data;
					DataRow selectedNewsItem = newsDataModel.getData(selectedId);

					// Twitter items open TwitterPreview with three extra fields. Every news item,
					// of either kind, receives the common extras below.
					if(selectedNewsItem.getValue("type").equals("twitter")) {
						intent = new Intent(FavoritesList.this.getApplicationContext(), TwitterPreview.class);
						intent.putExtra("com.zalralor.application.thumbnail", selectedNewsItem.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.type", selectedNewsItem.getValue("type"));
						intent.putExtra("com.zalralor.application.body", selectedNewsItem.getValue("fullpost"));
					} else {
						intent = new Intent(FavoritesList.this.getApplicationContext(), NewsPreview.class);
					}

					intent.putExtra("com.zalralor.application.newsType", selectedNewsItem.getValue("type"));
					intent.putExtra("com.zalralor.application.id", selectedNewsItem.getValue("id"));
					intent.putExtra("com.zalralor.application.replyCount", selectedNewsItem.getValue("total_comments"));
					intent.putExtra("com.zalralor.application.title", selectedNewsItem.getValue("title"));
					intent.putExtra("com.zalralor.application.fullpost", selectedNewsItem.getValue("fullpost"));
					intent.putExtra("com.zalralor.application.guid", selectedNewsItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.timeAgo", selectedNewsItem.getValue("timeago"));
				}

				else if(dataType.equals("videos")) {
					VideosDataModel vidDataModel = (VideosDataModel) data;
					DataRow selectedVid = vidDataModel.getVideo(selectedId);
					intent = new Intent(FavoritesList.this.getApplicationContext(), VideosPreview.class);
					intent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
					intent.putExtra("com.zalralor.application.guid", selectedVid.getValue("guid"));
					intent.putExtra("com.zalralor.application.id", selectedVid.getValue("id"));
					intent.putExtra("com.zalralor.application.buyUrl", selectedVid.getValue("buy_url"));
					intent.putExtra("com.zalralor.application.autostartCommentPosting", false);
					intent.putStringArrayListExtra("com.zalralor.application.itemKeys", selectedVid.getArrayListKeys());
					intent.putStringArrayListExtra("com.zalralor.application.itemValues", selectedVid.getArrayListValues());
				}

				else if(dataType.equals("shows")) {
					TourDataModel tourModel = (TourDataModel) data;
					DataRow tourItem = tourModel.getTour(selectedId);
	
					ArrayList<String> keys = tourItem.getArrayListKeys();
					ArrayList<String> vals = tourItem.getArrayListValues();
	
					intent = new Intent(FavoritesList.this.getApplicationContext(), TourPreview.class);
					intent.putExtra("com.zalralor.application.keys", keys);
					intent.putExtra("com.zalralor.application.vals", vals);
					intent.putExtra("com.zalralor.application.id", tourItem.getValue("id"));
					intent.putExtra("com.zalralor.application.venue", tourItem.getValue("venue"));
					intent.putExtra("com.zalralor.application.date", tourItem.getValue("longdate"));
					intent.putExtra("com.zalralor.application.city", tourItem.getValue("city"));
					intent.putExtra("com.zalralor.application.state", tourItem.getValue("state"));
					intent.putExtra("com.zalralor.application.image", tourItem.getValue("flyer_image"));
					intent.putExtra("com.zalralor.application.guid", tourItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.link", tourItem.getValue("link"));
					intent.putExtra("com.zalralor.application.lon", tourItem.getValue("lon"));
					intent.putExtra("com.zalralor.application.lat", tourItem.getValue("lat"));
					intent.putExtra("com.zalralor.application.going", tourItem.getValue("going"));
					intent.putExtra("com.zalralor.application.body", tourItem.getValue("body"));
					// upcoming shows are type 1, past shows type 0
					if(tourItem.getValue("past").equals("0")) {
						intent.putExtra("com.zalralor.application.type", TourDataModel.TOUR_TYPE_UPCOMING);
					} else {
						intent.putExtra("com.zalralor.application.type", TourDataModel.TOUR_TYPE_PAST);
					}
				}
				
				else if(dataType.equals("photos")) {
					PhotosDataModel photoDataModel = (PhotosDataModel) data;
					// The gallery receives the full photo list and opens at the index of the
					// selected photo within it.
					int position = photoDataModel.getPosition(selectedId);
					intent = new Intent(FavoritesList.this.getApplicationContext(), PhotosGallery.class);
					intent.putExtra("com.zalralor.application.selectedIndex", position);
				}

				else if(dataType.equals("items")) {
					ItemsDataModel itemsDataModel = (ItemsDataModel) data;
					DataRow item = itemsDataModel.getItem(selectedId);
					intent = new Intent(getApplicationContext(), ItemsPreview.class);
					intent.putExtra("com.zalralor.application.img", item.getValue("img"));
					intent.putExtra("com.zalralor.application.title", item.getValue("title"));
					intent.putExtra("com.zalralor.application.author", "");
					intent.putExtra("com.zalralor.application.likes", item.getValue("likes"));
					intent.putExtra("com.zalralor.application.id", item.getValue("id"));
					intent.putExtra("com.zalralor.application.description", item.getValue("description"));
					// The itemType chosen in viewFavorite is forwarded, so the preview knows which
					// kind of item list it came from.
					intent.putExtra("com.zalralor.application.itemType", itemType);					
				}

			} catch (Exception e) {

			}
			// If a cast or lookup above throws, the remaining extras are skipped and intent may
			// still be null. Any exception from startActivity is caught here, so the user stays on
			// the favorites list.
			try {
				startActivity(intent);
			} catch (Exception e) { 
				
			}
		}
	};
	
	/**
	 * Receives only the detail feeds requested by getData. Its error callbacks do nothing.
	 */
	private class OnSingleItemDataReady implements OnDataReadyListener {
		
		public void onDataError(Exception e) {
			
		}
		
		public void onDataError(Exception e, String type) {
			
		}
		
		public void onDataReady(Object _data) {
			// Stores the model in the outer field before posting, so onItemDataReady reads it on
			// the UI thread.
			data = _data;
			handler.post(onItemDataReady);
		}
	}

}
