/*
 * Static helpers for intent availability, HTML wrapping, section title lookup, bitmap copying and
 * file creation. Both getTitle overloads read ConfigurationManager. The tab-index version falls
 * back to the section-hash version when the tab has no display name.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Utils {
	public static final String TAG = Utils.class.getName();
	
	public static boolean isIntentAvailable(Context context, String action, Uri data) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action, data);
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    // True when at least one activity resolves the intent with the default category.
	    return list.size() > 0;
	}
	
	public static String makeHtmlPage(String content) {
		return "<html><header><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></header><body>" + content + "</body></html>";
	}

	public static String getTitle(String currentSection, Context context) {
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		Hashtable<String, String> controllers = confMan.getSectionsHash();
		
		Set<String> keys = controllers.keySet();
		Iterator<String> itr = keys.iterator();
		
		String key;
		String t;
		
		// Keys containing "Categories" are compared with that text removed, so
		// "NewsViewControllerCategories" matches "NewsViewController". Hashtable iteration order
		// is unspecified, so when several keys match, which value is returned is not fixed.
		while (itr.hasNext()){
			key = itr.next();
		    if(key.contains("Categories")){
		    	t = StringHelper.replaceValues(key, "Categories", "");
		    	// The shows section is matched under the name TourBusViewController.
		    	if(t.equals("ShowsViewController")){
		    		t = "TourBusViewController";
		    	}
		    	if (t.equals(currentSection)) {
		    		return controllers.get(key);
		    	}
		    }
		}
	    
		// With no Categories match, the section name itself is the key. A null currentSection
		// makes Hashtable.get throw.
		return controllers.get(currentSection);
	}
	
	public static String getTitle(String currentSection, Context context, int acivityIndex){
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		ArrayList<DataRow> tabs = confMan.getTabData();
		// acivityIndex must lie within the tab list, or get throws.
		String title = tabs.get(acivityIndex).getValue("kTabDisplayName");
		if (title != null) {
			return title;
		}else{
			return getTitle(currentSection, context);
		}
	}

	public static boolean copyFile(String orig, String cpy) {
		Bitmap b = null;
		OutputStream fOut = null;
		boolean success = true;
		try {
		    b = BitmapFactory.decodeFile(orig);
		    fOut = new FileOutputStream(cpy);
		    // Decodes and re-encodes through a bitmap instead of copying bytes, so on success cpy
		    // holds PNG data; quality 100 has no effect for PNG. If orig is not an image,
		    // decodeFile returns null and compress throws, so false is returned after cpy has
		    // already been created empty.
		    success = b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		    fOut.close();
		} catch (Exception e) {
			success = false;
			try { if (fOut != null) fOut.close(); } catch (IOException ignored) {}
		}
		return success;
	}
	
	public static boolean ensureFileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
        	return true;
        }
        // Requires an existing top-level directory: for "/sdcard/app/x.png" it checks "/sdcard". A
        // path with no second slash, such as "/x", returns false.
        int secondSlash = filePath.indexOf('/', 1);
        if (secondSlash < 1) return false;
        String directoryPath = filePath.substring(0, secondSlash);
        File directory = new File(directoryPath);
        if (!directory.exists())
            return false;
        // The parent is non-null here because the path has a slash past index 0. mkdirs creates
        // any missing folders in between.
        file.getParentFile().mkdirs();
        boolean ret = false;
		try {
			ret = file.createNewFile();
		} catch (IOException e) {
		}
		// Also false when creating the file fails or throws.
		return ret;
    }
}
