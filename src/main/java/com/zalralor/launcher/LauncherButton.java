/*
 * Builds one launcher tile. Construction reads the shared launcher settings, scales icon size,
 * button size and margins for screen density, and creates a fixed-size container. init(DataRow)
 * then fills that container with an inflated label and icon, plus the row's background image and
 * overlay. init() instead attaches the container empty, as a filler. Only one init call fits per
 * button, since each adds the same container to this view.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {
	
	public static final String TAG = LauncherButton.class.getName();
	
	private LayoutInflater mInflater;
	private int buttonMarginX, buttonMarginY, buttonWidth, buttonHeight, iconWidth, iconHeight, overlayColor;
	private String buttonImage;
	
	private Context context;
	
	private ConfigurationManager confMan;
	private DataRow launcherData;
	private LauncherButtonContainerLayout container;
	private TextView tv;
		
	public LauncherButton(Context context, int index) {
		super(context);
		this.context = context;
		initialize();
	}
	
	public LauncherButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initialize();
	}
	
	public void init(){
		addView(container);	
	}
	
	public void init(DataRow data){
		
		// Inflated with attachToRoot false, so it is not added to this view yet; it goes into the
		// container at the end of init.
		LinearLayout buttonView = (LinearLayout)mInflater.inflate(R.layout.launcher_button, this, false);
		tv = (TextView)buttonView.findViewById(R.id.text);
		
		try {
			String text = data.getValue("icon_text");
			// Blank or whitespace-only text hides the label, and any exception while reading the
			// text or parsing its colors hides it as well.
			if(text.trim().length() > 0) {
				tv.setTextColor(Integer.parseInt(data.getValue("icon_text_rgba")));
				tv.setShadowLayer(1, 1, 1, Integer.parseInt(data.getValue("icon_shadow_rgba")));
				
				tv.setText(data.getValue("icon_text"));
			} else {
				tv.setVisibility(View.GONE);
			}	
		} catch(Exception e) {
			e.printStackTrace();
			tv.setVisibility(View.GONE);
		}
		
		
		LauncherImageView iv = (LauncherImageView)buttonView.findViewById(R.id.icon);
		iv.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The kTabController value selects the default icon shown until the image URL has loaded.
		iv.setImageUrl(data.getValue("icon_image_url"),data.getValue("kTabController"));
	
		buttonImage = data.getValue("button_image_url");
		
		try {
			container.setBackgroundUrl(buttonImage);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try{
			// A missing or unparsable overlay color skips only the overlay; the background and
			// icon are still set.
			overlayColor = Integer.parseInt(data.getValue("button_overlay_rgba")); 
			container.setOverlay(overlayColor);
		} catch (Exception e){
			e.printStackTrace();
		}
	
		// The overlay was added to the container first, so the button content draws above it.
		container.addView(buttonView);
		addView(container);	
   	}
	
	private void initialize(){
		
		// get the configuration manager
		confMan = ConfigurationManager.getConfig(context);
		launcherData = confMan.getLauncherData(); 
        
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// Button Settings //////////////////////////////////////////
	
		try {
        	// All six values share one try block, so an exception on any key skips the remaining
        	// sizes and the creation of the container.
        	iconWidth = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("icon_width")), context);
			iconHeight = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("icon_height")), context);
			buttonWidth = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("button_width")), context);
			buttonHeight = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("button_height")), context);
			buttonMarginX = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("button_margin_x")), context);
			buttonMarginY = GraphicsHelper.getScaledSizeBasedOnDensity(Integer.parseInt(launcherData.getValue("button_margin_y")), context);
			
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
	        container = new LauncherButtonContainerLayout(context);
	        container.setLayoutParams(containerParams);
	        container.setGravity(Gravity.CENTER);
			// The margins become padding on this view, which insets the fixed-size container on
			// each side.
			setPadding(buttonMarginX, buttonMarginY, buttonMarginX, buttonMarginY);
			
        } catch (Exception e){
        	
        } 
	}
}
