/*
 * Runs a search on a background thread and shows the results in an expandable list, one group per
 * result category. When a child is tapped, it records that item's type and guid, asks Cache2 for
 * the matching feed and, once the feed arrives, opens a preview screen for the item. The worker
 * thread and the Cache2 callbacks touch views only by posting Runnables to a Handler. Those
 * Runnables read shared fields: groups and children from the search, then dataType, selectedId and
 * data from the tap and the fetch. A tap therefore depends on the fields written by the most
 * recent onChildClick and onDataReady.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.SearchDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.VideosDataModel;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.SAXException;

public class SearchResultsList extends MoroExpandableListActivity implements ExpandableListView.OnChildClickListener {
	public static final String TAG = SearchResultsList.class.getName();
	private SearchResultsListAdapter listAdapter;
	private ProgressBar progress;
	private ConfigurationManager confMan;
	
	private String searchUrl;
	private String query;
	private String deviceId;
	
	private String dataSource;
	private String configType;
	private String selectedId;
	private String dataType;
	private Object data;
		
	/**
	 * Created as a field while the activity is constructed on the main thread, so every Runnable
	 * posted to it runs on the UI thread.
	 */
	private Handler handler = new Handler();
    
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * Starts empty so child lookups have a table before the search finishes; the worker thread
     * later replaces both collections outright.
     */
    private Hashtable<String, ArrayList<DataRow>> children = new Hashtable<String, ArrayList<DataRow>>();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.expandable_list);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	// Passed into each feed URL that ConfigurationManager builds on a tap.
    	deviceId = tm.getDeviceId();
    	
		// The hosting tab must supply this extra; with no extras bundle, getExtras() returns null
		// and creation fails.
		query = this.getIntent().getExtras().getString("com.zalralor.application.query");
		progress = (ProgressBar) findViewById(R.id.progress);
		listAdapter = new SearchResultsListAdapter(getApplicationContext());
		setListAdapter(listAdapter);
		getExpandableListView().setOnChildClickListener(this);
		getSearchResults();
	}

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    	// Both values come from the tapped child row; a row without a "type" value makes the
    	// equals checks below throw.
    	dataType = children.get(groups.get(groupPosition)).get(childPosition).getValue("type");
    	selectedId = children.get(groups.get(groupPosition)).get(childPosition).getValue("guid");
    	// fanwall, comments, photos and showphotos have no feed to fetch: a fan-wall post or a
    	// comment opens the wall and a photo the photos, as the updates list does; show photos
    	// open nothing.
    	if(dataType.equals("fanwall") || dataType.equals("comments")) {
    		startActivity(new Intent(getApplicationContext(), FanWall.class));
    		return true;
    	} else if(dataType.equals("music")) {
    		// The music, shows and videos feeds are whole lists, and dataReady picks the tapped
    		// entry out of them by selectedId; only news fetches a detail URL for the single item.
    		dataSource = confMan.getMusicUrl(deviceId);
    		configType = "Play List";
    	} else if(dataType.equals("news")) {
    		dataSource = confMan.getNewsDetailUrl(deviceId,selectedId);
    		configType = "News";
    	} else if(dataType.equals("photos") || dataType.equals("showphotos")) {
    		if(dataType.equals("photos"))
    			startActivity(new Intent(getApplicationContext(), Photos.class));
    		return true;
    	} else if(dataType.equals("shows")) {
    		dataSource = confMan.getToursUrl(deviceId);
    		configType = "Tour";
    	} else if(dataType.equals("videos")) {
    		dataSource = confMan.getVideosUrl(deviceId);
    		configType = "Videos";
    	}
		// A type not matched above still reaches getData, using whatever dataSource and configType
		// an earlier tap left, or null on the first tap.
		getData();
		return true;
    }
    
    private void getSearchResults() {
		progress.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
	        public void run() {
	        	searchUrl = confMan.getSearchUrl(query,null);
	        	try {
	        		SearchDataModel dataModel = new SearchDataModel(searchUrl,getApplicationContext());
		        	// Assigned on the worker thread before resultsReady is posted, so the UI
		        	// thread reads the finished collections.
		        	groups = dataModel.getGroups();
		        	children = dataModel.getChildren(groups);
	        		handler.post(resultsReady);
	        	} catch (PlistReaderException e) {
	        		handler.post(error);
	        	} catch (IOException e) {
	        		handler.post(error);
	        	} catch (SAXException e) {
	        		handler.post(error);
	        	} catch (EmptyPlistException e) {
	        		handler.post(error);
	        	} catch (Exception e) {
	        		handler.post(error);
	        	}
	        }
	    };
	    t.start();
	}
    
    private Runnable resultsReady = new Runnable() {
        public void run() {
        	// A null or empty children table counts as no results and shows the same toast as an
        	// error.
        	if(children != null && children.size() > 0) {
        		listAdapter.setItems(groups,children);
				progress.setVisibility(View.GONE);
				// Expands every group so all matches are visible without tapping the headers.
				for (int i = 0; i < groups.size(); i++) {
					getExpandableListView().expandGroup(i);
				}
        	} else {
        		Toast.makeText(getApplicationContext(), R.string.no_search_results, Toast.LENGTH_SHORT).show();
        	}
        	// The progress view is hidden in both branches, along with the title-bar spinner
        	// requested in onCreate.
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        }
    };
    
    private Runnable error = new Runnable() {
        public void run() {
        	progress.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), R.string.no_search_results, Toast.LENGTH_SHORT).show();
        }
    };
    
    private Runnable dataReady = new Runnable() {
        public void run() {
        	// If dataType matches none of the branches, intent stays null, and the failed start
        	// attempt below is caught, so nothing opens.
        	Intent intent = null;
			try {
				if(dataType.equals("music")) {
					// The cast relies on Cache2 returning a MusicDataModel for the "Play List"
					// config type; a wrong type throws and is swallowed by the catch.
					MusicDataModel model = (MusicDataModel) data;
					DataRow musicItem = model.getData(selectedId);
					
					intent = new Intent(getApplicationContext(), MusicPreview.class);
					intent.putStringArrayListExtra("com.zalralor.application.itemValues", musicItem.getArrayListValues());
					intent.putStringArrayListExtra("com.zalralor.application.itemKeys", musicItem.getArrayListKeys());
					intent.putExtra("com.zalralor.application.commentType", "Music");
					intent.putExtra("com.zalralor.application.title", musicItem.getValue("title"));
					intent.putExtra("com.zalralor.application.album", musicItem.getValue("album"));
					intent.putExtra("com.zalralor.application.thumbnail", musicItem.getValue("thumbnail"));
					intent.putExtra("com.zalralor.application.notes", musicItem.getValue("description"));
					intent.putExtra("com.zalralor.application.lyrics", musicItem.getValue("lyrics"));
					intent.putExtra("com.zalralor.application.artist", musicItem.getValue("artist"));
					intent.putExtra("com.zalralor.application.guid", musicItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.likes", musicItem.getValue("likes"));
					intent.putExtra("com.zalralor.appplication.amazonUrl", musicItem.getValue("amazon_url"));
					intent.putExtra("com.zalralor.application.sevenDigitalUrl", musicItem.getValue("7digital_url"));
					
				} else if(dataType.equals("news")) {
					NewsDataModel model = (NewsDataModel) data;
					DataRow newsItem = model.getData(selectedId);
					
					// Twitter items open TwitterPreview with three extra fields, and both kinds of
					// news item then receive the shared extras below.
					if(newsItem.getValue("type").equals("twitter")) {
						intent = new Intent(getApplicationContext(), TwitterPreview.class);
						intent.putExtra("com.zalralor.application.thumbnail", newsItem.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.type", newsItem.getValue("type"));
						intent.putExtra("com.zalralor.application.body", newsItem.getValue("fullpost"));
					} else {
						intent = new Intent(getApplicationContext(), NewsPreview.class);
					}
					intent.putExtra("com.zalralor.application.newsType", newsItem.getValue("type"));
					intent.putExtra("com.zalralor.application.id", newsItem.getValue("id"));
					intent.putExtra("com.zalralor.application.replyCount", newsItem.getValue("total_comments"));
					intent.putExtra("com.zalralor.application.title", newsItem.getValue("title"));
					intent.putExtra("com.zalralor.application.fullpost", newsItem.getValue("fullpost"));
					intent.putExtra("com.zalralor.application.guid", newsItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.timeAgo", newsItem.getValue("timeago"));
					
				} else if(dataType.equals("videos")) {
					VideosDataModel model = (VideosDataModel) data;
					DataRow videoItem = model.getVideo(selectedId);
					
					intent = new Intent(getApplicationContext(), VideosPreview.class);
					intent.putExtra("com.zalralor.application.commentType",confMan.getCommentType("video"));
					intent.putExtra("com.zalralor.application.guid",videoItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.id",videoItem.getValue("id"));
					intent.putExtra("com.zalralor.application.buyUrl", videoItem.getValue("buy_url"));
					intent.putExtra("com.zalralor.application.autostartCommentPosting", false);
					intent.putStringArrayListExtra("com.zalralor.application.itemKeys", videoItem.getArrayListKeys());
					intent.putStringArrayListExtra("com.zalralor.application.itemValues", videoItem.getArrayListValues());
					
				} else if(dataType.equals("shows")) {
					TourDataModel model = (TourDataModel) data;
					DataRow tourItem = model.getTour(selectedId);
					
					intent = new Intent(getApplicationContext(), TourPreview.class);
					intent.putExtra("com.zalralor.application.keys", tourItem.getArrayListKeys());
					intent.putExtra("com.zalralor.application.vals", tourItem.getArrayListValues());
					intent.putExtra("com.zalralor.application.id",tourItem.getValue("id"));
					intent.putExtra("com.zalralor.application.venue",tourItem.getValue("venue"));
					intent.putExtra("com.zalralor.application.date",tourItem.getValue("longdate"));
					intent.putExtra("com.zalralor.application.city",tourItem.getValue("city"));
					intent.putExtra("com.zalralor.application.state",tourItem.getValue("state"));
					intent.putExtra("com.zalralor.application.image",tourItem.getValue("flyer_image"));
					intent.putExtra("com.zalralor.application.guid",tourItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.link",tourItem.getValue("link"));
					intent.putExtra("com.zalralor.application.lon",tourItem.getValue("lon"));
					intent.putExtra("com.zalralor.application.lat",tourItem.getValue("lat"));
					intent.putExtra("com.zalralor.application.going",tourItem.getValue("going"));
					intent.putExtra("com.zalralor.application.body", tourItem.getValue("body"));
					// A "past" value of "0" marks an upcoming show, and any other value, such as
					// "1", marks a past one. A missing value throws here, but intent is already
					// set, so it starts with the extras added so far.
					if(tourItem.getValue("past").equals("0")) {
						intent.putExtra("com.zalralor.application.type",TourDataModel.TOUR_TYPE_UPCOMING);
					} else {
						intent.putExtra("com.zalralor.application.type",TourDataModel.TOUR_TYPE_PAST);
					}
				}
			} catch (Exception e) {
			}
			// Any exception from building the intent is caught above, so this start still runs
			// with whatever intent exists at that point.
			try {
				startActivity(intent);
			} catch(Exception e) {
			}
			progress.setVisibility(View.GONE);
        }
    };

	private void getData() {
		// This activity is passed as the listener, so the result comes back through onDataReady or
		// onDataError below.
		Cache2.getInstance().getFeed(dataSource, getApplicationContext(), false, configType, this);
	}
    
	@Override
	public void onDataError(Exception e) {
		// Routed through the handler so the toast and view change run on the UI thread, whatever
		// thread Cache2 calls back on.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Stored before the post so dataReady finds the fetched model when it runs.
		this.data = data;
		handler.post(dataReady);
	}
}
