package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that draws its children as a cover flow: each cover turns about its vertical axis by
 * its distance from the centre, and the centred cover comes forward. Gallery does the scrolling,
 * flinging, selection, taps and long presses (which open the context menu); the item listeners
 * get this view as their parent.
 */
public class CoverFlow extends CoverAdapterView<SpinnerAdapter> {
	
	public static final String TAG = CoverFlow.class.getName();
	
	/** Largest turn of a side cover, in degrees. */
	private static final int MAX_ROTATION = 60;
	
	/** How far the centred cover comes forward, in dp. */
	private static final float MAX_ZOOM = 120f;
	
	private final Camera camera = new Camera();
	private final float density;
	
	
	/**
	 * Layout parameters for the covers.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
	
	
	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// Without this, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}
	
	
	/**
	 * This overloads Gallery's setter with another listener type. The wrapper passes this view as
	 * the parent instead of the platform AdapterView.
	 */
	public void setOnItemClickListener(final CoverAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(CoverFlow.this, view, position, id);
			}
		});
	}
	
	
	public void setOnItemSelectedListener(final CoverAdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(CoverFlow.this, view, position, id);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(CoverFlow.this);
			}
		});
	}
	
	
	/**
	 * Turns the child by its distance from the centre, one child width giving the largest turn,
	 * and brings it forward the nearer it is to the centre.
	 */
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		
		int width = child.getWidth();
		int height = child.getHeight();
		// A child not yet laid out has width 0. It keeps the identity matrix, and returning here
		// avoids dividing by zero.
		if (width == 0) {
			return true;
		}
		int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCentre = child.getLeft() + width / 2;
		
		// Example: a 100-pixel child whose centre is 50 pixels left of the centre turns (50 / 100)
		// * 60 = 30 degrees. A distance of one full width or more hits the 60-degree cap.
		float rotation = (float) (centre - childCentre) / width * MAX_ROTATION;
		rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		// At 30 degrees the zoom is -120 * density * 0.5, so the cover comes 60 dp forward. The
		// centred cover gets the full 120 dp and a cover turned 60 degrees gets none.
		float zoom = -MAX_ZOOM * density * (1f - Math.abs(rotation) / MAX_ROTATION);
		
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0f, 0f, zoom);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the origin of the turn and zoom to the child's centre instead of its top-left
		// corner.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		return true;
	}
	
	
	/**
	 * Draws the covers from both ends towards the selected one, so nearer covers overlap
	 * farther ones and the selected cover is on top.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		// Example: with 5 children and the selected one at index 1, the draw order is 0, 4, 3, 2,
		// 1. When the selection is not among the children, the default order stays.
		if (selected < 0 || selected >= childCount || i < selected) {
			return i;
		}
		return childCount - 1 - (i - selected);
	}
}
