package com.zalralor.app_854;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Grid adapter whose items are the local cache paths of thumbnails, filled in on a background
 * thread.
 */
public class PhotosGridAdapter extends BaseAdapter {
	public static final String TAG = PhotosGridAdapter.class.getName();
	
	private ArrayList<DataRow> photos = new ArrayList<DataRow>();
	private ArrayList<String> cachedBitmapPath = new ArrayList<String>();
	private Context context;
	private Handler handler = new Handler();
	private Runnable callback;

	public PhotosGridAdapter(Context context, Runnable callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * Counts the thumbnails looked up so far, so the grid grows while loading; a row whose
	 * thumbnail can't be had keeps its place as an empty cell.
	 */
	public int getCount() {
		return cachedBitmapPath.size();
	}

	public Object getItem(int pos) {
		Object item = null;
		try{
			item =  cachedBitmapPath.get(pos);
		}catch(Exception e){}		
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView imageView;
	    if (convertView == null) {
	        imageView = new ImageView(context);
	        imageView.setLayoutParams(new AbsListView.LayoutParams(GraphicsHelper.getScaledSizeBasedOnDensity(75, context), 
	        												    GraphicsHelper.getScaledSizeBasedOnDensity(75, context)));
	        imageView.setAdjustViewBounds(false);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	        
	    }else {
	        imageView = (ImageView) convertView;
	    }
	    imageView.setImageBitmap(Cache.getImageByCachePath(cachedBitmapPath.get(position)));
	    return imageView;
	}
	
	/**
	 * This method is used to build and replace the list with the new one
	 * 
	 * @param photos
	 */
	public void setItems(final ArrayList<DataRow> photos) {
		this.photos = photos;
		// The list is changed only on the caller's (UI) thread, which the grid reads it on; the
		// worker's paths are added there, and only while these photos are still the grid's.
		cachedBitmapPath.clear();
		notifyDataSetChanged();
		Thread gridImagesThread = new Thread() {
			public void run() {
				for(int i  = 0; i < photos.size(); i++){
					final String img = Cache.getImagePath(photos.get(i).getValue("thumbnail"), context);			
					handler.post(new Runnable() {
						public void run() {
							if (PhotosGridAdapter.this.photos == photos) cachedBitmapPath.add(img);
						}
					});
					// Refreshes the grid at i = 0, 10, 20... and at the last row; with 25 photos
					// that is after rows 0, 10, 20 and 24.
					if((i % 10 == 0 ) || (i == photos.size() - 1)){
						handler.post(imageReady);
					}
				}
				// Posted after all rows, including when the list is empty, so the caller can hide
				// its progress spinner.
				handler.post(callback);
			}
		};
		gridImagesThread.start();
	}
	private Runnable imageReady = new Runnable() {
		public void run() {		
			PhotosGridAdapter.this.notifyDataSetChanged();		
		}
	};

}
