/*
 * Restyles every tab whenever the selected tab changes. A tab counts as selected when its view id
 * equals Math.abs(tabId.hashCode()), so the tab views must have been given ids that way. The
 * selected tab gets style 0 backgrounds and the body text color, and the others get style 1 and
 * the dimmed color.
 */
package com.zalralor.app_854;

import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class OnTabChangedListener implements TabHost.OnTabChangeListener {
	public static final String TAG = OnTabChangedListener.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
	public OnTabChangedListener(TabHost mTabHost, ConfigurationManager confMan) {
		this.mTabHost = mTabHost;
		this.confMan = confMan;
		
		
	}
	
	public void onTabChanged(String tabId) {
		int childCount = mTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < childCount; i++) {
            // Every tab indicator must be a TabView; this cast is outside the try.
            TabView tv = (TabView)mTabHost.getTabWidget().getChildTabViewAt(i);
            
            TextView caption = (TextView)tv.findViewById(R.id.caption);
            
            // The same for every tab, since it depends only on tabId.
            int id = Math.abs(tabId.hashCode());
            try {
            
            	if (tv.getId() == id) {
            		tv.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, false, false));
            		caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, false, false));
            		caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
            		tv.setCurrentStyle(0);
            	} else {
            		tv.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, false));
            		caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, false));
            		caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
            		tv.setCurrentStyle(1);
            	}
            } catch (Exception e) {}
		}
	}
}
