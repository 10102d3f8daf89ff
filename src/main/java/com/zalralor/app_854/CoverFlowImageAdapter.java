/*
 * Supplies reflected cover images for a CoverFlow gallery from a list of DataRow items, loading
 * each image from the URL stored under dataKey. Views are built once per position and kept in a
 * SparseArray. setItems resets that cache, getView clears it once it holds more than 20 entries,
 * and convertView is not used.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;

public class CoverFlowImageAdapter extends MoroBaseListAdapter {
	
	public static final String TAG = CoverFlowImageAdapter.class.getName();

	private ArrayList<DataRow> items;
	private Context context;
	private SparseArray<ThreadedImageViewReflection> imageViews;
	private String dataKey;
	private int imgWidth;
	private int imgHeight;
	public final static int DIMENTIONS_SQUARE = 0;
	public final static int DIMENTIONS_REQT   = 1;
	
	 	
	public CoverFlowImageAdapter(Context ctx, int dimentionsType, String dataCoverImageKey) {
		super(ctx);	
		dataKey   = dataCoverImageKey;
		
		// Both shapes are 175 wide; square is 275 high, while rectangle and any other value are
		// 350 high, all scaled for screen density in makeImageView.
		switch (dimentionsType) {
			case DIMENTIONS_SQUARE:
				imgWidth  = 175;
				imgHeight = 275;
				break;
			case DIMENTIONS_REQT:
				imgWidth  = 175;
				imgHeight = 350;
				break;
			default:
				imgWidth  = 175;
				imgHeight = 350;
		}
			
		context = ctx;
	}


	public int getCount() {
		int count = 0;
		try {
			count =  items.size();
		} catch (Exception e) {}
		return count;		
	}


	public Object getItem(int location) {
		Object obj = null;
		try {
			obj =  items.get(location);
		} catch(Exception e) {}
		return obj;		
	}


	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;		
		try {
			// With 21 cached views, the next call empties the cache and views are rebuilt as
			// positions are asked for again.
			if (imageViews.size() > 20) {
				resycle();
			}
			if ( imageViews.get(position) == null ) {
				imageViews.put(position, makeImageView(position));
			}			
			view = imageViews.get(position);
		} catch(Exception e) {
			// If imageViews is still null before the first setItems, this path builds a view that
			// is not cached.
			view = makeImageView(position);
		}
		return view;
	}
	
		
	
	/**
	 * Offset 0 gives 1, offset 1 or -1 gives 0.5, and offset 2 gives 0.25, so images shrink by
	 * half for each step away from the centre.
	 */
	public float getScale(boolean focused, int offset)
    {
        /* Formula: 1 / (2 ^ |offset|) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }
	
	
	public void setItems(ArrayList<DataRow> val) {
		items = val;
		try {
			// A fresh cache keeps views holding the old images from being returned for the new
			// list.
			imageViews	= new SparseArray<ThreadedImageViewReflection>();
			notifyDataSetChanged();
		} catch(Exception e) {}
	}
	
	
	private ThreadedImageViewReflection makeImageView(int position) {
		ThreadedImageViewReflection i = new ThreadedImageViewReflection(context);
		i.setImageUrl( items.get(position).getValue(dataKey) );
		i.setLayoutParams(new CoverFlow.LayoutParams(
				GraphicsHelper.getScaledSizeBasedOnDensity(imgWidth, context), 
				GraphicsHelper.getScaledSizeBasedOnDensity(imgHeight, context)));
		i.setScaleType(ImageView.ScaleType.MATRIX);
		return i;
	}
	
	
	private void resycle() {
		try{
			imageViews.clear();
		} catch(Exception e) {}	
	}
}
