/*
 * Shows how many photos have been added to a tour and lets the user add one from the camera or the
 * gallery. onResume loads the photo feed through Cache2. onDataReady keeps the rows and posts
 * photosReady, which turns their count into a single caption row. The add button opens a dialog to
 * choose the source. A camera shot goes to a new file in external storage; after the shot the file
 * is sent to the media scanner, and a second later the gallery opens. An image picked from the
 * gallery goes to TourPhotoPreviewUpload. Any RESULT_OK coming back, including a finished upload,
 * triggers a fresh fetch.
 */
package com.zalralor.app_854;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourPhotosDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class TourPhotos extends MoroListActivity 
{
	public static final String TAG  = TourPhotos.class.getName();	
	/**
	 * Request codes that tell the camera, gallery and upload results apart in onActivityResult.
	 */
	private static final int RESULT_PHOTO_TAKEN  	    = 1000;
	private static final int RESULT_PHOTO_PICKED  	    = 1001;
	private static final int RESULT_PHOTO_UPLOADED  	= 1002;
    /**
     * Dialog id for choosing between camera and gallery.
     */
    static final private int DIALOG_CHOOSE_PHOTO_SOURCE = 1;
    private ConfigurationManager confMan;
	/**
	 * Set in startCameraIntent and read when the camera result comes back, so it names the file
	 * the camera wrote.
	 */
	private Uri cameraImageUri;
	private String filename;
	private String id;
	private String deviceId;
	private TextView takePhoto;
	private TextView headerText;
	/**
	 * onDataReady replaces this list, and only its size is displayed.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private LinearLayout content;
	private Handler handler = new Handler();	
	/**
	 * The adapter also handles item clicks, and it receives the tour id when it is created.
	 */
	TourPhotosListAdapter listAdapter;
	private ProgressBar progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tour_photos);
        setProgressBarIndeterminateVisibility(true);
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		id 	= getIntent().getExtras().getString("com.zalralor.application.id");
		
		
		content = (LinearLayout)findViewById(R.id.content);
		content.setBackgroundColor(confMan.getWindowBackground());
		
		headerText = (TextView) findViewById(R.id.header_text);
		headerText.setTextColor(ThemeManager.getListTextColorBody(confMan));
		
		takePhoto = (TextView) findViewById(R.id.add_photo_button);	
		takePhoto.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));  
		takePhoto.setTextColor(ThemeManager.getButtonTextColor(confMan));
		takePhoto.setOnTouchListener(new OnTakePhotoButtonTouchListener());
		
		progress = (ProgressBar) findViewById(R.id.progress);		
		
		listAdapter = new TourPhotosListAdapter(this, id);
	    // The progress bar is the list's empty view, so it shows until photosReady gives the
	    // adapter a row.
	    getListView().setEmptyView(progress);
	    
	    getListView().setOnItemClickListener(listAdapter);
	    setListAdapter(listAdapter);
	    	    
	    getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
	    getListView().setDividerHeight(1);
	
	    getListView().setSelector(ThemeManager.getTransparentDrawable());
	    getListView().setDrawingCacheEnabled(true);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Reloads the feed on each resume, from the cached copy while there is one.
		getItems(false);
	}
	
	public void getItems(boolean isFreshCopy)
	{	
		// The photo feed URL is built from the tour id and the device id.
		String url = confMan.getShowPhotosUrl(id, deviceId);		
		// isFreshCopy is passed straight to Cache2: false on resume, true after a successful
		// result.
		Cache2.getInstance().getFeed(url, this.getApplicationContext(), isFreshCopy, "Show Photos", this);
	}	

	@Override
    protected Dialog onCreateDialog(int id) 
	{
        // Stays null for any id other than DIALOG_CHOOSE_PHOTO_SOURCE.
        Dialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);

        switch (id) 
        {
        	case DIALOG_CHOOSE_PHOTO_SOURCE:
        		
				View sourceChooserView = factory.inflate(R.layout.dialog_select_image_source, null);		

				Button choosePhotoBtn = (Button)sourceChooserView.findViewById(R.id.choose_photo_button);			
				Button takePhotoBtn   = (Button)sourceChooserView.findViewById(R.id.take_photo_button);			
			
				takePhotoBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The camera is launched first and the chooser is dismissed right after,
						// so the dialog does not stay behind when this screen returns.
						startCameraIntent();
						dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
					}
				});		
			
				choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startGalleryIntent();
						dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
					}
				});		
			
        	
        		return new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.select_image_source)
                .setView(sourceChooserView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	dismissDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
                    }
                })
            .create();
        		
        }
        return dialog;
    }	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);

	    // A cancelled or failed result does nothing, not even a refetch.
	    if (resultCode == RESULT_OK) 
	    { 
	    	// Any successful result fetches a fresh copy before the specific result is handled, so
	    	// the count includes an uploaded photo.
	    	getItems(true);    		
	    		
	    	
	    	switch (requestCode) {
	    		case RESULT_PHOTO_TAKEN:
	    			// If the camera activity was started without going through startCameraIntent,
	    			// there is no file URI and nothing is scanned.
	    			if (cameraImageUri != null)
	    			{
	    				// The broadcast asks the media scanner to scan the new camera file so it
	    				// shows up in the gallery.
	    				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraImageUri)); 
	    			
	    				Thread t = new Thread() 
	    				{
	    					public void run() 
	    					{
	    						try 
	    						{
									// Waits 1000 ms after the scan request before opening the
									// gallery, so the user then picks the shot there and it goes
									// through the RESULT_PHOTO_PICKED path.
									sleep(1000);
									// Opening the gallery is posted back to the UI thread instead
									// of being started from this worker thread.
									handler.post(new Runnable() 
				    				{
					    		        public void run() 
					    		        {		
					    		        	startGalleryIntent();     
					    		        } 
					    		    });
								} 
	    						catch (InterruptedException e) 
	    						{
									
								}
	    					}
	    				};
	    				
	    				t.start();
	    			}
	    		break;
	    		
	    		case RESULT_PHOTO_PICKED:
	    			// Only a returned content URI opens the preview; the URI is passed on as a
	    			// string.
	    			if (data.getData() != null)
	    			{
		    			Intent i = new Intent(this, TourPhotoPreviewUpload.class);
		    			i.putExtra("com.zalralor.application.imageUri", data.getData().toString());
		    			i.putExtra("com.zalralor.application.id", id);
		    			// RESULT_PHOTO_UPLOADED has no case of its own: a successful upload is
		    			// handled only by the fresh fetch above.
		    			startActivityForResult(i, RESULT_PHOTO_UPLOADED);	
	    			}
	    		break;
	    	}	    	
    	}
	}
		
	private void startCameraIntent() 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp makes each shot a new file; at 1234 ms the name would be
		// tour_image_1234.jpg.
		filename = "tour_image_" + System.currentTimeMillis() + ".jpg";
		// The file sits at the top of external storage, and the camera is told to write there
		// through EXTRA_OUTPUT.
		cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		try {
			intent.putExtra("return-data", true); 
			// If no app can take pictures, the ActivityNotFoundException is swallowed and nothing
			// happens.
			startActivityForResult(intent, RESULT_PHOTO_TAKEN);
		} catch (ActivityNotFoundException e) {
			
		}
	}
	
	//open gallery so user can select a photo
	private void startGalleryIntent() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, RESULT_PHOTO_PICKED);
	}
	
	private class OnTakePhotoButtonTouchListener implements View.OnTouchListener 
    {
    	private boolean isMoving;
    	@Override
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		
    		if (event.getAction() == MotionEvent.ACTION_DOWN) 
    		{
    			isMoving = false;
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
            } 
    		else if (event.getAction() == MotionEvent.ACTION_MOVE) 
    		{
                isMoving = true;
            } 
    		else if (event.getAction() == MotionEvent.ACTION_UP) 
    		{
                if (!isMoving) 
                {
                	showDialog(DIALOG_CHOOSE_PHOTO_SOURCE);
                }
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
            } 
    		else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
    		{
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
            }
    		return true;		
    	}
    }
	
    private Runnable photosReady = new Runnable() 
    {
        public void run() 
        {    
        	ArrayList<Hashtable<String, String>> result =  new ArrayList<Hashtable<String, String>>();
    		Hashtable<String, String> msg = new Hashtable<String, String>();
    		String message;
    		
    		// Exactly one item uses the singular string; zero or several use the plural, so 3
    		// gives "3 " followed by the photos_added text.
    		if (items.size() == 1)
    		{
    			message = getString(R.string.photo_added);
    		}
    		else
    		{
    			message = getString(R.string.photos_added);
    		}
    		// The whole feed is shown as one row whose "caption" holds the count and the message.
    		msg.put("caption", items.size() + " " + message);
    		result.add(msg);
    		listAdapter.setItems(result);
    		
        	// Both the list's progress bar and the title-bar spinner are hidden once the count is
        	// shown.
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        }
    };
    
    private Runnable error = new Runnable() 
    {
        public void run() 
        {    
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        }
    };

	@Override
	public void onDataReady(Object dataObj) 
	{
		TourPhotosDataModel dataModel = (TourPhotosDataModel)dataObj;
		// Replaces the rows from the last load; the count is rebuilt from this list on the UI
		// thread.
		items = dataModel.getData();
		handler.post(photosReady);		
	}

	@Override
	public void onDataError(Exception e) 
	{
		// An error only hides the progress indicators, and the list keeps whatever it showed
		// before.
		handler.post(error);
	}	
}
