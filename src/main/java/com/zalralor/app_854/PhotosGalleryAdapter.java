/*
 * An adapter that feeds the gallery: it holds the lists of full-size and thumbnail links, and
 * makes one GalleryImageView per position. The count is 0 until setItems supplies links. Views are
 * kept by position and reused. Once ten or more are held, every kept view is dropped before the
 * next one is served, which limits how many image views stay in memory.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.views.GalleryImageView;

import java.util.List;

public class PhotosGalleryAdapter extends BaseAdapter {
	public static final String TAG = PhotosGalleryAdapter.class.getName();
	
	private Context context;
	private SparseArray<GalleryImageView> views;
	private List <String> links;
	private List <String> thumbs;
	

	public PhotosGalleryAdapter(Context context) {
		super();
		this.context = context;
		views = new SparseArray<GalleryImageView>();
	}

	public int getCount() {
		int ret = 0;
		try{
			ret = links.size();
		}catch(Exception e){}
		return ret;
	}

	public Object getItem(int position) {
		Object obj = null;
		try{
			obj = links.get(position);			
		}catch(Exception e){}		
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public  View getView(int position, View convertView, ViewGroup parent) {
	    // An example: the 11th call finds 10 views held, clears them all, and then creates a new
	    // view for its own position.
	    if(views.size() >= 10){
	    	resycle();
	    }
	    if(views.get(position) == null){
	    	views.put(position, makeImageView(position));
	    }else{
	    	// A reused view whose bitmap is gone reloads the full-size link, this time without a
	    	// thumbnail.
	    	if(views.get(position).getBitmap() == null){
	    		views.get(position).setImageUrl(links.get(position));
	    	}
	    }	    
	    return views.get(position);
	}

	/**
	 * Method that sets the URL links for full size images of photos taken from server;
	 * 
	 * @param links
	 * @param thumbs
	 */
	public void setItems(List<String> links, List<String> thumbs ) {
		this.links = links;
		// A null thumbs argument keeps the earlier list. If no list was ever set, makeImageView
		// loads full-size links only.
		if(thumbs != null){
			this.thumbs = thumbs;
		}
		notifyDataSetChanged();
	}
	
	private GalleryImageView makeImageView(int position) {
		GalleryImageView container = new GalleryImageView(context);
		if(thumbs != null){
			// thumbs must have at least as many entries as links, or get throws.
			container.setImageUrl(links.get(position), thumbs.get(position));
		}else{
			container.setImageUrl(links.get(position));
		}
		return container;
	}
	
	private synchronized void resycle(){
			try{
				views.clear();
			}catch(Exception e){};
		}
		
}
