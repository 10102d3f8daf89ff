/*
 * Restyles the Twitter tabs on each tab change, matching the selected tab by the same rule: its
 * view id equals Math.abs(tabId.hashCode()). The selected tab's first child gets the rounded
 * background, the tab gets setCurrentStyle(true) and the caption gets the body color. All other
 * tabs get a transparent first child, false, and the dimmed color.
 */
package com.zalralor.app_854;

import android.graphics.Color;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TwitterTabView;

public class OnTwitterTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnTabChangedListener.class.getName();

	private TabHost mTabHost;
	private ConfigurationManager confMan;

	public OnTwitterTabChangedListener(TabHost mTabHost, ConfigurationManager confMan) {
		this.mTabHost = mTabHost;
		this.confMan = confMan;
	}

	public void onTabChanged(String tabId) {
		
		int childCount = mTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < childCount; i++) {
            // Every tab indicator must be a TwitterTabView; this cast is outside the try.
            TwitterTabView tv = (TwitterTabView)mTabHost.getTabWidget().getChildTabViewAt(i);

            TextView caption = (TextView)tv.findViewById(R.id.caption);

            int id = Math.abs(tabId.hashCode());
            try {
            
            	if (tv.getId() == id) {
            		// Only the first child is restyled, so the tab view itself keeps its own
            		// background.
            		tv.getChildAt(0).setBackgroundDrawable(ThemeManager.getRoundedTabBackground(confMan, true));
                    tv.setCurrentStyle(true);
            		caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
            	} else {
            		tv.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
                    tv.setCurrentStyle(false);
            		caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
            	}
                
            } catch (Exception e) {}
		}
	}
}
