/*
 * Swaps a list row's background during a touch. On down it uses the background for position 0; on
 * move, up or cancel it restores the background for the row's own position. It returns false, so
 * the touch still reaches other handlers such as click listeners.
 */
package com.zalralor.app_854;

import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class OnListItemTouchListener implements View.OnTouchListener {

	private int position;
	private ConfigurationManager confMan;
	
	public OnListItemTouchListener(int position, ConfigurationManager confMan) {
		this.position = position;
		this.confMan = confMan;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundDrawable(ThemeManager.getListBackground(0, confMan, false));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	view.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
        } else if (event.getAction() == MotionEvent.ACTION_UP){
        	view.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        	view.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
        }
		return false;
	}
}
