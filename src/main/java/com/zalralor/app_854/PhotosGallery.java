/*
 * Shows a feed's photos full-size in a swipeable gallery, with tabs for sharing, commenting,
 * saving and favoriting the photo on screen. The "initiator" extra chooses the feed: a show's
 * photos, the fan-wall comments sorted by sortType, or the general photos feed. onDataReady stores
 * the rows and collects their full-size and thumbnail links, then posts photosReady to the
 * handler. photosReady fills the adapter, jumps to selectedIndex and binds the tabs. After that,
 * every selection made in the gallery rebinds the tabs to that photo and may change the title.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSavingImage;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

public class PhotosGallery extends MoroActivity implements AdapterView.OnItemSelectedListener, 
														   OnUserActionCommentPost, 
														   OnUserActionSharing, 
														   OnUserActionSavingImage,
														   OnUserActionFavorite {
	public static final String TAG = PhotosGallery.class.getName();
		
	private ArrayList <DataRow> photos = new ArrayList<DataRow>();
	private List<String> 		fullsizeLinks = new ArrayList<String>();
	private List<String> 		thumbnailLinks = new ArrayList<String>();
	private ConfigurationManager 	confMan;
	private Handler 				handler = new Handler();
	private MediaPlayerLayout 		mediaPlayer;
	private Gallery 				gallery;
	private PhotosGalleryAdapter 	galleryAdapter;
	private String 					deviceId;
	private String 					initiator;
	private String					showId;
	private int 					sortType;
	/**
	 * Both photos and the two link lists share this index, so it must be below photos.size() when
	 * photosReady runs.
	 */
	private int 					selectedIndex;
	private LinearLayout 			commentsBottomTabsContainer;
	private UserActionsTabs 		bottomTabs;

	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photos_gallery);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));
        
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
        
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // next line throws.
        Bundle extras 		= getIntent().getExtras();
		// A missing selectedIndex or sortType reads as 0, which opens at the first photo.
		selectedIndex	    = extras.getInt("com.zalralor.application.selectedIndex");
		initiator 			= extras.getString("com.zalralor.application.initiator");
		showId 				= extras.getString("com.zalralor.application.showId");
		sortType 			= extras.getInt("com.zalralor.application.sortType");
		
		gallery = (MoroGallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(this);
        galleryAdapter = new PhotosGalleryAdapter(this);
        gallery.setAdapter(galleryAdapter);
        // The gallery reports a selection only when a fling settles, so the tabs and title update
        // once per fling, not once for each photo it passes.
        gallery.setCallbackDuringFling(false);
        
        commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
		// The tabs are built and given listeners here, but they are attached to the layout only in
		// photosReady, after setTabs has bound them to a photo.
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
		bottomTabs.setSaveOption(true);
		bottomTabs.setFavoriteButton(true);
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		bottomTabs.setImageSavingListener(this);
		bottomTabs.setFavoritesListener(this);
		bottomTabs.setController("PhotoViewController");
        getPhotos();  
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);  
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The tabs create every dialog that this activity shows by id, such as the dialogs for
		// sharing and commenting.
		return bottomTabs.createDialog(id); 
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}

	private void getPhotos() {
		String url;
		if (initiator != null) {
			if (initiator.equals("Show Photos")) {
				url = confMan.getShowPhotosUrl(showId, deviceId);
				Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Show Photos", this);
			}else if(initiator.equals("Fan Wall")) {
				// The fan-wall feed is the comments feed for the configured "fanwall" type and
				// this band, with parent "0" and the sort order passed in by the caller.
				url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId()), "0",
						sortType, deviceId);
				Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this);
			}
		}else{
			url = confMan.getPhotosUrl(deviceId, categoryId);
			Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Photos", this);
		}
	}
	
	
	private Runnable error = new Runnable() {
		public void run() {
		}
	};
	
	private Runnable photosReady = new Runnable() {
		
		public void run() {
			// The links are index-aligned with photos, so gallery position i shows photos[i],
			// which setTabs and onItemSelected also read.
			galleryAdapter.setItems(fullsizeLinks, thumbnailLinks);
			// The jump happens without animation, and setTabs is called directly because the first
			// selection may not come through the listener.
			gallery.setSelection(selectedIndex, false);
			setTabs(selectedIndex);
			commentsBottomTabsContainer.addView(bottomTabs);
		}
	};

	/**
	 * Binds the tabs to the photo at position, which must be below photos.size() or get() throws.
	 */
	private void setTabs(int position) {
		bottomTabs.removeAllViews();
		// The tabs act on the photo's guid, with "0" as the parent id.
		bottomTabs.configure("Photos", photos.get(position).getValue("guid"), "0");
		String caption = "Photo";
		// A caption that is null or empty falls back to "Photo".
		if(photos.get(position).getValue("caption") != null && !photos.get(position).getValue("caption").equals("")){
			caption = photos.get(position).getValue("caption");
		}
		bottomTabs.setSharingParams("", caption, "image/jpeg", "Photos");
		// Sharing attaches the locally cached copy of the full-size image, while saving uses its
		// remote link.
		bottomTabs.setImageToAttach(Cache.getImagePath(photos.get(position).getValue("fullsize"), getApplicationContext()));
		bottomTabs.setImageToSave(photos.get(position).getValue("fullsize"));
	}
		
	/**
	 * Rebinds the tabs first, then sets the title. "Show Photos" uses the caption and "Fan Wall"
	 * uses "Photo by" plus the nickname. With no initiator, or with a null Show Photos caption,
	 * the title stays as it is.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		setTabs(position);
		if (initiator != null) {
			String caption = null;
			if (initiator.equals("Show Photos")) {
				caption = photos.get(position).getValue("caption");
			}else if(initiator.equals("Fan Wall")) {
				caption = "Photo by " + photos.get(position).getValue("nickname");
			}		
			if (caption != null) {
				setTitle(caption);
			}
		}
		
	}

	public void onNothingSelected(AdapterView<?> parent) {		
	}
		
	@Override
	public void onDataError(Exception e) {
		handler.post(error);		
	}


	@Override
	public void onDataReady(Object data) {
        if (data instanceof TourPhotosDataModel) {
        	TourPhotosDataModel dataModel = (TourPhotosDataModel) data;
        	photos = dataModel.getData();
		}else if(data instanceof PhotosDataModel){
			PhotosDataModel photosDataModel = (PhotosDataModel) data;
        	photos = photosDataModel.getData();
		}else if(data instanceof CommentsDataModel){
			CommentsDataModel commentsDataModel = (CommentsDataModel) data;
        	photos = commentsDataModel.getComments();
		}
		// Each row adds one full-size and one thumbnail link, in row order, which keeps both lists
		// aligned with photos. A missing value is added as null.
		for(DataRow item : photos){
			fullsizeLinks.add(item.getValue("fullsize"));
			thumbnailLinks.add(item.getValue("thumbnail"));
		}
		handler.post(photosReady);		
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// Opens the comments screen for the photo's guid, using the configured "photos" comment
		// type and not the commentType argument.
		Intent i = new Intent(this, Comments.class);
		i.putExtra("com.zalralor.application.commentType", confMan.getCommentType("photos"));
		i.putExtra("com.zalralor.application.guid", guid);
		startActivity(i);
	}

	@Override
	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse) {
		
	}

	@Override
	public void onImageSaved(String message) {
		
	}

	@Override
	public void onFavoriteSuccess(String deviceId, String guid, String controller, String serverResponse) {
		
	}
}
