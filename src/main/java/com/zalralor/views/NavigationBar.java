/*
 * Fills a container with a bottom navigation bar for low tiers and hides the container otherwise.
 * The bar is set up on a background thread, and the handler then posts it back to add it to the
 * container.
 */
package com.zalralor.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class NavigationBar{
	
	private BottomNavigation navigation;
	
	private LinearLayout navigationContainer;
	
	private ConfigurationManager confMan;
	
	private String section;
	
	/**
	 * Made when this object is built, so navigBarReady runs on the thread that built it.
	 */
	private Handler handler = new Handler();
	
	public NavigationBar(Context context, String section, LinearLayout container){
		confMan = ConfigurationManager.getConfig(context);
		// Tiers below 2 get the bar; any other tier hides the container.
		if(confMan.getTier() < 2){
			this.section = section;
			this.navigationContainer = container;
			navigationContainer.setBackgroundDrawable(ThemeManager.getNavigationBarTilePlain(confMan));
			this.navigation = new BottomNavigation(context);
			Thread navigBar = new Thread(){
				public void run(){
					// Sections that count as "More" open the bar with the "More" entry; the others
					// use their own name.
					if(confMan.isSectionMore(section))
						navigation.init("More");
					else
						navigation.init(section);
					
					handler.post(navigBarReady);
				}
			};
			navigBar.start();
		} else{
			container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds the bar only after init has finished on the background thread.
	 */
	private Runnable navigBarReady = new Runnable(){
		public void run(){
			navigationContainer.addView(navigation);
		}
	};
	
}
