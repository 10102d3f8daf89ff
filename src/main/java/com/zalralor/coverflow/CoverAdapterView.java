package com.zalralor.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;

/**
 * Base of the cover flow widget. It builds on the platform Gallery and declares the item
 * listener interfaces that cover flow callers implement. Positions and ids are adapter
 * positions and ids.
 */
public abstract class CoverAdapterView<T extends Adapter> extends Gallery {
	
	public static final String TAG = CoverAdapterView.class.getName();

	
	/**
	 * Called when an item is tapped.
	 */
	public interface OnItemClickListener {
		/**
		 * position and id are the ones Gallery reports for the tapped child.
		 */
		void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
	}
	
	
	/**
	 * Called when the centred item changes, or when nothing is selected any more.
	 */
	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);
		void onNothingSelected(CoverAdapterView<?> parent);
	}
	
	
	/**
	 * Only the (Context, AttributeSet) constructor is offered, the pair that layout inflation
	 * passes.
	 */
	protected CoverAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
