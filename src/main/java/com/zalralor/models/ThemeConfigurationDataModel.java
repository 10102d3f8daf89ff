/*
 * Builds a table of theme colours from a plist read off an input stream. The constructor parses
 * the stream once, reads the dynamic-theme flag, then resolves each of the thirteen UI keys
 * through getColor into a colour string. Every UI key ends up in the table: any failure, from a
 * missing entry to an empty dictionary or a value that is not a number, stores the fallback
 * "#00000000" instead. Nothing is read after construction; isDynamicTheme and getTheme only expose
 * what the constructor stored.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.SAXException;

public class ThemeConfigurationDataModel {
	
	public static final String TAG = ThemeConfigurationDataModel.class.getName();
	
	public static final String USE_DYNAMIC_THEME = "useDynamicTheme";
	public static final String HEADER_IMAGE = "headerImage";
	public static final String K_NAVIGATION_BAR_COLOR = "kNavigationBarColor";
	public static final String K_NAVIGATION_ITEM_TITLE_COLOR = "kNavigationItemTitleColor";
	public static final String K_MORE_TABLE_SEPARATOR_COLOR = "kMoreTableSeparatorColor";
	public static final String K_TABLE_BACKGROUND_COLOR = "kTableBackgroundColor";
	public static final String K_MUSIC_TABLE_ODD_COLOR = "kMusicTableOddColor";
	public static final String K_MUSIC_TABLE_EVEN_COLOR = "kMusicTableEvenColor";
	public static final String K_MUSIC_TABLE_SEPARATOR_COLOR = "kMusicTableSeparatorColor";
	public static final String K_GLOBAL_TEXT_COLOR = "kGlobalTextColor";
	public static final String K_ALT_TEXT_COLOR = "kAltTextColor";
	public static final String K_DARK_BACKGROUND_COLOR = "kDarkBackgroundColor";
	public static final String K_HIGHLIGHT_COLOR = "kHighlightColor";
	public static final String K_LIGHT_BACKGROUND_COLOR = "kLightBackgroundColor";
	public static final String K_TAB_BACKGROUND_COLOR = "kTabBackgroundColor";
	public static final String RED = "red";
	public static final String GREEN = "green";
	public static final String BLUE = "blue";
	public static final String ALPHA = "alpha";
	
	/**
	 * The order here matters only for the parallel key/value arrays that getColor builds; values
	 * are later fetched by name, not by position.
	 */
	private static final String [] COLOR_KEYS = {RED, GREEN, BLUE, ALPHA};
	private static final String [] UI_KEYS = {K_NAVIGATION_BAR_COLOR, 
											  K_NAVIGATION_ITEM_TITLE_COLOR,
											  K_MORE_TABLE_SEPARATOR_COLOR,
											  K_TABLE_BACKGROUND_COLOR,
											  K_MUSIC_TABLE_ODD_COLOR,
											  K_MUSIC_TABLE_EVEN_COLOR,
											  K_MUSIC_TABLE_SEPARATOR_COLOR,
											  K_GLOBAL_TEXT_COLOR, 
											  K_ALT_TEXT_COLOR,
											  K_DARK_BACKGROUND_COLOR,
											  K_HIGHLIGHT_COLOR,
											  K_LIGHT_BACKGROUND_COLOR,
											  K_TAB_BACKGROUND_COLOR};
	
	/**
	 * Stays false unless the plist holds exactly the string "1" for the flag.
	 */
	private boolean useDynamicTheme = false;
	private Hashtable <String, String>configs = new Hashtable <String, String>();
		
	public ThemeConfigurationDataModel(Context context, InputStream is) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
    	AbstractReader reader = PlistFactory.createReader();
    	PlistProperties props = reader.parse(is);
    	
		// first check if we should use dynamic theming
    	try {
    		// A missing flag, or a value that is null or not a String, throws here; the broad
    		// catch below swallows it and the default false stands.
    		String flag = (String) props.getProperty(USE_DYNAMIC_THEME);
    		if (flag.equals("1")) {
    			useDynamicTheme = true;
    		}
    	} catch (Exception ne) {
    		// item not found
    	}
    	
    	// now loop through all theming options and get a hex color value for each
    	for (int i = 0; i < UI_KEYS.length; i++) {
        	// Each key gets its own try, so one bad colour entry falls back alone and does not
        	// stop the rest of the loop.
        	try {
        		PlistProperties pp = (PlistProperties) props.getProperty(UI_KEYS[i]);
        		configs.put(UI_KEYS[i], this.getColor(pp));
        	} catch (Exception e) {
        		// Reached for a missing key, a non-dictionary value, an empty dictionary
        		// (EmptyPlistException from getColor) or a component that Integer.parseInt
        		// rejects.
        		configs.put(UI_KEYS[i], "#00000000");
        	}
    	}
	}
	
	public boolean isDynamicTheme() {
		return this.useDynamicTheme;
	}
	
	/**
	 * Returns the model's own table rather than a copy, so changes made by a caller show up in
	 * this model.
	 */
	public Hashtable <String, String> getTheme() {
		return this.configs;
	}
	
	/**
	 * Turns a dictionary of red, green, blue and alpha strings into a colour string; throws
	 * EmptyPlistException when the dictionary has no keys at all.
	 */
	private String getColor(PlistProperties pp) throws EmptyPlistException {
        DataRow colors = new DataRow();
        String ret = "";
        if (pp.getKeys().size() == 0) {
        	throw new EmptyPlistException();
        }
        colors.keys = new String[COLOR_KEYS.length];
        colors.values = new String[COLOR_KEYS.length];
        for (int i = 0; i < COLOR_KEYS.length; i++) {
        	try {
        		colors.values[i] = (String) pp.getProperty(COLOR_KEYS[i]);
        		// The key is recorded only after its value was read, so a component that fails to
        		// load leaves both slots null.
        		colors.keys[i] = COLOR_KEYS[i];
        	} catch (Exception e) {
        	}
        	
        }
        // Each component must parse as a decimal integer, or a NumberFormatException leaves this
        // method and the caller stores the fallback colour.
        int alpha = Integer.parseInt(colors.getValue(ALPHA));
        int red = Integer.parseInt(colors.getValue(RED));
        int green = Integer.parseInt(colors.getValue(GREEN));
        int blue = Integer.parseInt(colors.getValue(BLUE));
        // All four components at zero skip the helper and give the same string as the fallback,
        // e.g. red=0, green=0, blue=0, alpha=0 yields "#00000000".
        if (alpha == 0 && red == 0 && green == 0 && blue == 0) {
        	ret = "#00000000";
        } else {
        	// Alpha goes first in the argument order, ahead of red, green and blue.
        	ret = GraphicsHelper.RgbToHex(alpha, red, green, blue);
        }
        return ret;
	}
}
