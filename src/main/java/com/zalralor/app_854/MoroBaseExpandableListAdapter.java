/*
 * Builds the themed backgrounds, bubbles, button styling, text colors and play-button bitmap used
 * by expandable list rows from the app configuration. It stores them in public static fields. Each
 * construction reassigns every one of these fields, so all code reading them sees the set from the
 * most recently built adapter. They stay null until the first adapter is built. Subclasses supply
 * the expandable-list data methods.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.BaseExpandableListAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

/**
 * @see MoroBaseListAdapter
 * Same thing but for expandable list views
 */
public abstract class MoroBaseExpandableListAdapter extends BaseExpandableListAdapter {
	
	private ConfigurationManager confMan;
	/**
	 * Group header background and text color are kept separate from the child row styles below.
	 */
	public static GradientDrawable listGroupBackground;
	public static ColorStateList listGroupTextColor;
	public static GradientDrawable listBackgroundEven;
	public static GradientDrawable listBackgroundOdd;
	public static ShapeDrawable bubbleNumComments;
	public static ShapeDrawable bubbleAddComment;
	public static GradientDrawable buyButton;
	public static Bitmap playButton;
	public static ColorStateList buttonTextColor;
	public static ColorStateList listTextColor;
	public static ColorStateList listTextColorInfo;

	public MoroBaseExpandableListAdapter(Context context) {

		// The context is used only for this lookup and is not stored.
		confMan = ConfigurationManager.getConfig(context);
		
		listGroupBackground = ThemeManager.getListGroupBackground(confMan, false);
		listGroupTextColor = ThemeManager.getListGroupTextColor(confMan);
		
		// Arguments 0 and 1 pick the even and odd row variants, and the final false asks for the
		// same variants MoroBaseListAdapter keeps in its non-Stroke fields.
		listBackgroundEven = ThemeManager.getListBackground(0, confMan, false);
		listBackgroundOdd = ThemeManager.getListBackground(1, confMan, false);
		bubbleNumComments = ThemeManager.getBubble(ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS, confMan, false);
		bubbleAddComment = ThemeManager.getBubble(ThemeManager.BUBBLE_TYPE_ADD_COMMENT, confMan, false);
		buyButton = ThemeManager.getButtonBackground(confMan, false);
		playButton = ThemeManager.getPlayButtonBitmap(confMan, false);
		buttonTextColor = ThemeManager.getButtonTextColor(confMan);

		listTextColor = ThemeManager.getListTextColorBody(confMan);
		listTextColorInfo = ThemeManager.getListTextColorInfo(confMan);

	}

}
