/*
 * Shows a preview of a chosen image and uploads it with a caption as a multipart POST. onCreate
 * reads the image URI and id from the extras and queries the image's media row for its
 * orientation. It then decodes the image, scales it and rotates it by that orientation for
 * display. Tapping the upload button opens a progress dialog the user cannot cancel and runs the
 * upload on a new thread, which keeps the response in uploadResult. It then posts uploadDone,
 * which closes the dialog and either shows an error or returns RESULT_OK and finishes.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.ThemeManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TourPhotoPreviewUpload extends MoroActivity
{
	public static final String TAG = TourPhotoPreviewUpload.class.getName();
	private ConfigurationManager confMan;
	private Bitmap scaledBitmap;
    private Handler handler = new Handler(); 
    private ImageView imageView;
	private String id;
	private String imageUri;
	private String deviceId;
	private String uploadResult;
	/**
	 * Stays 0 unless getColumnData parses an orientation, and must be set before getBitmap reads
	 * it.
	 */
	private int imageOrientationDegrees;
	private TextView captionLabel;
	private EditText captionTxt;
	
    /**
     * Dialog id used by showDialog, dismissDialog and onCreateDialog.
     */
    static final private int DIALOG_UPLOADING 	 = 1;

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_preview_upload);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		Bundle extras 	= getIntent().getExtras();
		imageUri 		= extras.getString("com.zalralor.application.imageUri");
		Uri imgUri  	= Uri.parse(imageUri);
		
		captionLabel = (TextView)findViewById(R.id.caption_label);
		captionLabel.setTextColor(ThemeManager.getListTextColorBody(confMan));
		
		captionTxt 	 = (EditText)findViewById(com.zalralor.app_854.R.id.caption);
		imageView	 = (ImageView)findViewById(com.zalralor.app_854.R.id.photo);
		id 			 = extras.getString("com.zalralor.application.id");    	
    	
		// managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
		Cursor cur 			   		= managedQuery(imgUri, null, null, null, null);
		
		// Order matters: the orientation has to be read before setPicture, because getBitmap
		// scales and rotates by it.
		getColumnData(cur);		
		setPicture();	
		
		// set colors
		RelativeLayout content = (RelativeLayout)findViewById(com.zalralor.app_854.R.id.content);
		content.setBackgroundDrawable(ThemeManager.getListBackground(0, confMan, false));
		
		TextView caption = (TextView)findViewById(com.zalralor.app_854.R.id.caption_label);
		caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
		
		TextView uploadBtn = (TextView)findViewById(com.zalralor.app_854.R.id.upload_button);
		uploadBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		uploadBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
		uploadBtn.setOnTouchListener(new OnUploadButtonTouchListener());
	}
	
	/**
	 * Builds a dialog only for DIALOG_UPLOADING; any other id gives null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) 
	{
		ProgressDialog dialogPosting;
		
        switch (id) 
        {
            case DIALOG_UPLOADING:
                
            	dialogPosting = new ProgressDialog(this);
            	dialogPosting.setMessage(getResources().getString(R.string.uploading));
            	dialogPosting.setIndeterminate(true);
            	// The dialog cannot be cancelled, so it stays up until uploadDone dismisses it.
            	dialogPosting.setCancelable(false);
            	
            break;
            
            default:
            	dialogPosting = null;
            break;            
        }
        
        return dialogPosting;
	}
    
	private void setPicture() 
	{
		// CENTER does no scaling in the view, so the size shown is whatever getScaledBitmap
		// produced.
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		getBitmap();
	    imageView.setImageBitmap(scaledBitmap);
	}
	
	private void getBitmap() 
	{
    	// If decoding fails, both exceptions are swallowed, scaledBitmap stays null and setPicture
    	// shows no image.
    	try {    		
    		GraphicsHelper gh = new GraphicsHelper(this);
    		// The image is first decoded at full size from the content resolver.
    		Bitmap origBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(imageUri));
    		scaledBitmap = gh.getScaledBitmap(origBitmap, imageOrientationDegrees);
    		// origBitmap is recycled right after scaling and not used again, which frees the
    		// full-size pixels early.
    		origBitmap.recycle();
    		// The scaled copy is rotated by the media orientation, for example by 90 degrees for a
    		// row that holds "90".
    		scaledBitmap = gh.rotateBitmap(scaledBitmap, imageOrientationDegrees);
    	
    	} catch (FileNotFoundException e) {
    		
    	} catch (IOException e) {
    		
    	}
	}

	private void getColumnData(Cursor cur)
	{
		// Every row is visited, so the last row with a parseable orientation sets the value; with
		// no rows it stays 0.
		if (cur.moveToFirst()) 
    	{
        	int orientationColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
  
        	do 
        	{		        		
	        	try 
	        	{
	        		// "90" gives 90; a null or non-numeric value throws, the exception is
	        		// swallowed, and the earlier value is kept.
	        		imageOrientationDegrees	= Integer.parseInt(cur.getString(orientationColumn));
	            } catch (Exception e) {
	            }
        	} while (cur.moveToNext());
    	}
	}
	
	/**
	 * Looks up the file-system path for a content URI, which the multipart upload needs. It reads
	 * the first row only; a provider without that column or row gives none.
	 */
	public String getRealPathFromURI(Uri contentUri) 
	{
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    // Returns null when the cursor is null, has no data column or has no rows; a provider
	    // without that column would otherwise make getColumnIndexOrThrow throw.
	    if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || cursor.getCount() == 0) return null;
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
	private class OnUploadButtonTouchListener implements View.OnTouchListener 
    {
    	private boolean isMoving;
    	@Override
    	public boolean onTouch(View v, MotionEvent event) 
    	{
    		
    		// A new press clears the move flag and shows the pressed background.
    		if (event.getAction() == MotionEvent.ACTION_DOWN) 
    		{
    			isMoving = false;
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
            } 
    		else if (event.getAction() == MotionEvent.ACTION_MOVE) 
    		{
                // Any move cancels the tap, so releasing after a drag does not upload.
                isMoving = true;
            } 
    		else if (event.getAction() == MotionEvent.ACTION_UP) 
    		{
                if (!isMoving) 
                {                	
                	// The dialog is shown before the thread starts, so it is already up when
                	// uploadDone dismisses it.
                	showDialog(DIALOG_UPLOADING);
                	
                	Thread t = new Thread() 
            		{
            			public void run() 
            			{		            				
            				// The post URL is built from the tour id and the device id.
            				String url = confMan.getPostShowUrl(id, deviceId);
            				
            				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            				// The caption goes in the "body" form field, next to the file part.
            				params.add(new BasicNameValuePair("body", captionTxt.getText().toString()));
         
            				// The image is sent from its file-system path under the part name
            				// "image", so this works only when getRealPathFromURI can resolve that
            				// path.
            				MultipartPostRequest mpr = new MultipartPostRequest(url, params, getRealPathFromURI(Uri.parse(imageUri)), "image");
            				// uploadPicture blocks, which is why it runs on this thread;
            				// uploadDone treats a null result as a failure.
            				uploadResult = mpr.uploadPicture();
            				
            				// The result is handled on the UI thread through the handler, since
            				// the dialog and toasts must be touched there.
            				handler.post(uploadDone);
            			}
            		};
            		
            		t.start();
                }
            	// The normal background comes back at once; the upload itself keeps running in the
            	// background.
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
                
            } 
    		else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
    		{
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
            }
    		return true;		
    	}
    }
    
    
    private Runnable uploadDone = new Runnable() 
    {
        public void run() 
        {
        	dismissDialog(DIALOG_UPLOADING);
        	// No answer at all means the upload failed: the screen stays for another try.
        	if (uploadResult == null) {
        		Toast.makeText(getApplicationContext(), getText(R.string.error_no_internet_connection), Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
        	Toast.makeText(getApplicationContext(), getText(R.string.image_uploaded_successfully) , Toast.LENGTH_SHORT).show();
        	
        	// RESULT_OK tells TourPhotos to fetch a fresh photo feed. The intent that started this
        	// screen is sent back as the result data.
        	setResult(RESULT_OK, getIntent());
    		finish();
        }
    };

	@Override
	public void onDataReady(Object data) 
	{
				
	}

	@Override
	public void onDataError(Exception e) 
	{
			
	}	
}
