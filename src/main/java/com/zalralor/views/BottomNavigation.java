/*
 * Builds a bottom tab bar from the configured section list. init stores the current section and
 * adds one weighted button for each entry of confMan.getSections(), in array order. Each button
 * takes its label from the section hash and its icon from a fixed type-to-drawable chain. A button
 * gets the selected look when it matches the current section, or when it is the More tab and the
 * current section is listed under More. Clicks go to NavTabsClickListener, which finishes or
 * replaces the current activity and starts the section's activity with the tab's position. init
 * must run after construction, because the constructors only keep the context and the inflater.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_854.Categories;
import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

import java.util.Hashtable;

public class BottomNavigation extends LinearLayout {
	public static final String TAG = BottomNavigation.class.getName();
	private ConfigurationManager confMan;
	private Context context;
	/**
	 * Default only; init overwrites it, and both the highlight rules and the click rules compare
	 * each tab's type against it.
	 */
	private String currSection = "Home";
	private LayoutInflater mInflater;

	
	public BottomNavigation(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public BottomNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Must be called after construction. A second call would append another full row of buttons,
	 * since nothing here removes the existing children.
	 */
	public void init(String currSection) {
		this.currSection = currSection;
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(layout);
		confMan = ConfigurationManager.getConfig(context);
		// The context must be an Activity or this cast throws ClassCastException; the listeners
		// need it to finish and start activities.
		Activity activity = (Activity) context;
		
		 // The loop index becomes the button's position and is later sent as the activity index
		 // extra. An empty sections array yields an empty bar.
		 for (int i = 0; i < confMan.getSections().length; i++) {
			makeButton(confMan.getSections()[i], activity, i);
		}
		 
	}
	
	private void makeButton(String type, Activity activity, int index) {
		// Inflated with attachToRoot false so it can be wrapped in buttonLayout first; each tab is
		// a wrapper that holds the inflated view.
		LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.navbar_button, this, false);
		
		TextView vIndicator = (TextView) buttonView.findViewById(R.id.indicator);
		TextView vText = (TextView) buttonView.findViewById(R.id.text);
		ImageView vIcon = (ImageView) buttonView.findViewById(R.id.icon);
		
		vIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		vIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		 // Every tab gets the same 0.2 weight, so the tabs share the row's spare width evenly
		 // whatever their count.
		 LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(45, ViewGroup.LayoutParams.FILL_PARENT, 0.2f);
		LinearLayout buttonLayout = new LinearLayout(context);
		
		Hashtable<String, String> sectionHash = confMan.getSectionsHash();
		// The label is found in two steps: the Android section name is translated through the
		// section map, then looked up in the section hash. A missing key at either step leaves
		// value null.
		String key = confMan.getAndroidToIPhoneSectionMap().get(type);
		String value = sectionHash.get(key);
		
		// Fallback label, so a section with no configured title shows as More.
		if (value == null) {
			value = "More";
		}
		
		// Generic icon, kept for any type the chain below does not match.
		Drawable icon = context.getResources().getDrawable(R.drawable.icon);
		
		vText.setTextColor(Color.parseColor("#FFDDDDDD"));
		// Marquee ellipsizing with horizontal scrolling on a single line keeps long labels on one
		// row instead of wrapping.
		vText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		vText.setHorizontallyScrolling(true);
		vText.setLines(1);
		
		vText.setTextSize(10.5f);
		buttonLayout.setLayoutParams(layoutRow);
		vText.setText(value);
		
		vIndicator.setBackgroundDrawable(ThemeManager.getIndicatorBackground(confMan, true));
		
		// Plain names and their Categories_ prefixed forms map to the same drawable. Several
		// sections share one icon; for example, Videos, Playlist and Ustream all use video.
		if (type.equals("Home")) {
			icon = context.getResources().getDrawable(R.drawable.home);
		} else if (type.equals("Music") || type.equals("Categories_Music")) {
			icon = context.getResources().getDrawable(R.drawable.music);
		} else if (type.equals("News") || type.equals("Categories_News")) {
			icon = context.getResources().getDrawable(R.drawable.news);
		} else if (type.equals("Videos") || type.equals("Categories_Videos")) {
			icon = context.getResources().getDrawable(R.drawable.video);
		} else if (type.equals("More") || type.equals("Categories_More")) {
			icon = context.getResources().getDrawable(R.drawable.more);
		} else if (type.equals("Photos") || type.equals("Categories_Photos")) {
			icon = context.getResources().getDrawable(R.drawable.photos);
		} else if (type.equals("Discography") || type.equals("Categories_Discography")) {
			icon = context.getResources().getDrawable(R.drawable.discogs);
		} else if (type.equals("Biography") || type.equals("Categories_Biography")) {
			icon = context.getResources().getDrawable(R.drawable.bio);
		} else if (type.equals("Fan Wall") || type.equals("Categories_Fan Wall")) {
			icon = context.getResources().getDrawable(R.drawable.fanwall);
		} else if (type.equals("Tour") || type.equals("Categories_Tour")) {
			icon = context.getResources().getDrawable(R.drawable.shows);
		} else if (type.equals("Mailing List") || type.equals("Categories_Mailing List")) {
			icon = context.getResources().getDrawable(R.drawable.mailing);
		} else if (type.equals("Store") || type.equals("Categories_Store")) {
			icon = context.getResources().getDrawable(R.drawable.store);
		} else if (type.equals("Links") || type.equals("Categories_Links")) {
			icon = context.getResources().getDrawable(R.drawable.links);
		} else if (type.equals("AttendeesCacheProxy") || type.equals("Categories_AttendeesCacheProxy")) {
			icon = context.getResources().getDrawable(R.drawable.accounts);
		} else if (type.equals("Items") || type.equals("Categories_Items")) {
			icon = context.getResources().getDrawable(R.drawable.books);
		} else if (type.equals("Sessions") || type.equals("Categories_Sessions")) {
			icon = context.getResources().getDrawable(R.drawable.sessions);
		} else if (type.equals("Playlist") || type.equals("Categories_Playlist")) {
			icon = context.getResources().getDrawable(R.drawable.video);
		} else if (type.equals("About") || type.equals("Categories_About")) {
			icon = context.getResources().getDrawable(R.drawable.bio);
		} else if (type.equals("User Accounts") || type.equals("Categories_User Accounts")) {
			icon = context.getResources().getDrawable(R.drawable.accounts);
		} else if (type.equals("Speakers") || type.equals("Categories_Speakers")) {
			icon = context.getResources().getDrawable(R.drawable.bio);
		} else if (type.equals("Directory") || type.equals("Categories_Directory")) {
			icon = context.getResources().getDrawable(R.drawable.directory);
		} else if (type.equals("Ustream") || type.equals("Categories_Ustream")) {
			icon = context.getResources().getDrawable(R.drawable.video);
		}
		vIcon.setImageDrawable(icon);
		
		// The More tab gets no listener while the user is in More or in any section listed under
		// More. Every other tab gets no listener only when its type equals currSection exactly.
		// Example: with currSection Photos and Photos listed under More, the More tab gets no
		// listener, while Music gets one.
		if (type.equals("More") && !currSection.equals("More")) {
			
			if (!confMan.isSectionMore(currSection) && !confMan.isSectionMore("Categories_" + currSection)) {
				buttonView.setOnClickListener(new NavTabsClickListener(type, activity, index));	
			}
		} else {
			if (!type.equals(currSection)) {
				buttonView.setOnClickListener(new NavTabsClickListener(type, activity, index));
			}
		}
		
		// The current section (or "More" when the current section lives under it) gets the selected look
		if (type.equals(currSection) || type.equals("Categories_" + currSection) || confMan.isSectionMore(currSection) && type.equals("More") || confMan.isSectionMore("Categories_" + currSection) && type.equals("More")) {
			buttonView.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, true));
			vIndicator.setBackgroundDrawable(ThemeManager.getIndicatorBackground(confMan, true));
		} else {
			
			// Unselected tabs use the navigation state list for both the button and its indicator,
			// replacing the indicator background set earlier.
			buttonView.setBackgroundDrawable(ThemeManager.getNavigationColorStates(context, 255));
			vIndicator.setBackgroundDrawable(ThemeManager.getNavigationColorStates(context, 255));			
		}
		// The addView calls follow the sections array, so the on-screen tab order equals the
		// configuration order.
		buttonLayout.addView(buttonView);
		addView(buttonLayout);
	}
	
	/**
	 * A non-static inner class, so onClick can read the outer currSection and context.
	 */
	private class NavTabsClickListener implements OnClickListener {
		private String tabType;
		private Activity activity;
		private int index;
		
		public NavTabsClickListener(String tabType, Activity activity, int index) {
			this.tabType = tabType;
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Home is left by finishing the current activity; no new activity is started for it.
			if (tabType.equals("Home")) {
				activity.finish();				
			} else {
				
				Class<?> c = null;
				// From any section other than Home, the current activity is finished before the
				// next one starts, so sections replace each other rather than stacking. From Home,
				// the Home activity stays underneath.
				if (!currSection.equals("Home")) {
					activity.finish();
				}
				
				if (tabType.equals("Music")) {
					c = com.zalralor.app_854.Music.class;
				} else if (tabType.equals("News")) {
					c = com.zalralor.app_854.News.class;
				} else if (tabType.equals("Videos")) {
					c = com.zalralor.app_854.Videos.class;
				} else if (tabType.equals("More")) {
					c = com.zalralor.app_854.More.class;
				} else if (tabType.equals("Photos")) {
					c = com.zalralor.app_854.Photos.class;
				} else if (tabType.equals("Discography")) {
					c = com.zalralor.app_854.Discography.class;
				} else if (tabType.equals("Biography")) {
					c = com.zalralor.app_854.Biography.class;
				} else if (tabType.equals("Fan Wall")) {
					c = com.zalralor.app_854.FanWall.class;
				} else if (tabType.equals("Tour")) {
					c = com.zalralor.app_854.Tour.class;
				} else if (tabType.equals("Mailing List")) {
					c = com.zalralor.app_854.MailingList.class;
				} else if (tabType.equals("Store")) {
					c = com.zalralor.app_854.Store.class;
				} else if (tabType.equals("Links")) {
					c = com.zalralor.app_854.Links.class;
				} else if (tabType.equals("AttendeesCacheProxy")) {
					c = com.zalralor.app_854.AttendeesCacheProxy.class;
				} else if (tabType.equals("Items")) {
					c = com.zalralor.app_854.Items.class;
				} else if (tabType.equals("Sessions")) {
					c = com.zalralor.app_854.Sessions.class;
				} else if (tabType.equals("Playlist")) {
					c = com.zalralor.app_854.Playlist.class;
				} else if (tabType.equals("User Accounts")) {
					c = com.zalralor.app_854.UserAccounts.class;
				} else if (tabType.equals("About")) {
					c = com.zalralor.app_854.About.class;
				} else if (tabType.equals("Speakers")) {
					c = com.zalralor.app_854.Speakers.class;
				} else if (tabType.equals("Directory")) {
					c = com.zalralor.app_854.Directory.class;
				} else if (tabType.equals("Ustream")) {
					c = com.zalralor.app_854.Ustream.class;
				} else if (tabType.contains("Categories_")) {
					c = com.zalralor.app_854.Categories.class; 
				} 

				if (c != null) {
					Intent i = new Intent(context.getApplicationContext(), c);
					// The tab's position is always passed. When c's name equals Categories.TAG,
					// the full tab type and a parent id of "0" are added as well.
					i.putExtra("com.zalralor.application.activityIndex", index);
					if (c.getName().equals(Categories.TAG)) {
						i.putExtra("com.zalralor.application.tabType", tabType);
						i.putExtra("com.zalralor.application.parentId", "0");
					}
					if (i != null) {
						// A negative request code means no result is delivered back, so this
						// behaves like startActivity.
						activity.startActivityForResult(i, -1);
					}
				}		
			}
		}
	} 
}
