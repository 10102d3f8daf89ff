/*
 * Builds the themed row backgrounds, comment bubbles, buy-button states, play-button bitmap, text
 * colors and a username typeface shared by list rows. All are stored in public static fields.
 * Every construction reassigns all of them, so rows read whatever the last-built adapter produced.
 * They are null until the first adapter exists. Subclasses supply the list data methods.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public abstract class MoroBaseListAdapter extends BaseAdapter {
	
	/**
	 * Kept per instance; only the static fields are shared.
	 */
	private ConfigurationManager confMan;
	public static GradientDrawable listBackgroundEven;
	public static GradientDrawable listBackgroundOdd;
	public static GradientDrawable listBackgroundEvenStroke;
	public static GradientDrawable listBackgroundOddStroke;
	public static ShapeDrawable bubbleNumComments;
	public static ShapeDrawable bubbleAddComment;
	public static GradientDrawable buyButton;
	public static GradientDrawable buyButtonPressed;
	public static Bitmap playButton;
	public static ColorStateList buttonTextColor;
	public static ColorStateList listTextColorTitle;
	public static ColorStateList listTextColor;
	public static ColorStateList listTextColorDimmed;
	public static ColorStateList listTextColorInfo;
	public static Typeface usernameTypeface;

	public MoroBaseListAdapter(Context context) {

		confMan = ConfigurationManager.getConfig(context);
		
		// Arguments 0 and 1 pick the even and odd row variants.
		listBackgroundEven = ThemeManager.getListBackground(0, confMan, false);
		listBackgroundOdd = ThemeManager.getListBackground(1, confMan, false);
		// Passing true yields the Stroke variants of the same even and odd backgrounds.
		listBackgroundEvenStroke = ThemeManager.getListBackground(0, confMan, true);
		listBackgroundOddStroke = ThemeManager.getListBackground(1, confMan, true);
		bubbleNumComments = ThemeManager.getBubble(ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS, confMan, false);
		bubbleAddComment = ThemeManager.getBubble(ThemeManager.BUBBLE_TYPE_ADD_COMMENT, confMan, false);
		buyButton = ThemeManager.getButtonBackground(confMan, false);
		// The same button background call with true yields the pressed state.
		buyButtonPressed = ThemeManager.getButtonBackground(confMan, true);
		playButton = ThemeManager.getPlayButtonBitmap(confMan, false);
		buttonTextColor = ThemeManager.getButtonTextColor(confMan);

		// Title, body, dimmed and info colors are separate states so rows can style each text line
		// differently.
		listTextColorTitle = ThemeManager.getListTextColorTitle(confMan);
		listTextColor = ThemeManager.getListTextColorBody(confMan);
		listTextColorDimmed = ThemeManager.getListTextColorDimmed(confMan);
		listTextColorInfo = ThemeManager.getListTextColorInfo(confMan);

		// The typeface is read from the app's assets on every construction, and createFromAsset
		// throws if that asset path is missing.
		usernameTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/DroidSerif-Italic.ttf");
		
	}

}
