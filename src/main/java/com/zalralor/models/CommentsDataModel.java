/*
 * Parses a plist into a list of comment rows, one per dictionary under "comments", plus the
 * "total" count stored beside them. An empty comments list makes the constructor throw
 * EmptyPlistException, so a constructed model holds at least one row. getCommentsUnique narrows
 * that list to one row per nickname.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * 
 * Builds a set of Comments/Fanwall data.
 *
 */
public class CommentsDataModel implements Serializable {

	public static final String TAG = CommentsDataModel.class.getName();

	private static final long serialVersionUID = 1L;

	public static final String COMMENTS = "comments";
	public static final String ID = "id";
	public static final String TYPE_ID = "type_id";
	public static final String BODY = "body";
	public static final String DEVICE_ID = "device_id";
	public static final String CREATED = "created";
	public static final String PARENT_ID = "parent_id";
	public static final String ITEM_ID = "item_id";
	public static final String APP_ID = "app_id";
	public static final String IMGPATH = "imgpath";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String REPLIES = "replies";
	public static final String NICKNAME = "nickname";
	public static final String USER_ID = "user_id";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String TIMEAGO = "timeago";
	public static final String TOTAL = "total";

	/**
	 * Slot order for every comment row; a missing field leaves both the key and the value null in
	 * its slot.
	 */
	private String[] keys = { ID, TYPE_ID, BODY, DEVICE_ID, CREATED, PARENT_ID, ITEM_ID, APP_ID, IMGPATH, LAT, LON, REPLIES, TIMEAGO, NICKNAME, USER_ID, PROFILE_IMAGE, THUMBNAIL, FULLSIZE };

	private ArrayList<DataRow> items;
	private int total;

	public CommentsDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties dict = reader.parse(url, ctx);
		try { 
			// A missing or non-numeric total, or any other failure here, sets total to 0 instead
			// of failing the parse.
			total = Integer.parseInt((String) dict.getProperty(TOTAL));
		} catch (Exception e) {
			total = 0;
		}
		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) dict.getProperty(COMMENTS);
		// Zero comments is reported as EmptyPlistException, before items is created.
		if (dicts.size() <= 0) throw new EmptyPlistException();
		
		items = new ArrayList<DataRow>();
		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int m=0; m<keys.length; m++) {	
				try {
					data.values[m] = (String) (dicts.get(i)).getProperty(keys[m]);
					data.keys[m] = keys[m];
				} catch (Exception e) {
					// missing keys are left empty
				}
			}
			items.add(data);
		}		
	}


	public ArrayList<DataRow> getComments() {
		return items;
	}
	
	/**
	 * Keeps the first row for each nickname in list order and drops later ones, and rows with no
	 * nickname count as a single group under null. Example: nicknames a, b, a, c give rows 1, 2
	 * and 4.
	 */
	public ArrayList<DataRow> getCommentsUnique() {	
		ArrayList<DataRow> resultList = new ArrayList<DataRow>();
		
		ArrayList<String> cache = new ArrayList<String>();
		for (DataRow item : items) {
			if (!cache.contains(item.getValue(NICKNAME))) {
				cache.add(item.getValue(NICKNAME));
				resultList.add(item);				
			}
		}

		return resultList;
	}
	
	public int getCount() {
		int count = 0;
		try {
			count = items.size();
		} catch (Exception e) {
			
		}
		return count;
	}
	
	/**
	 * The total read from the plist, which can differ from getCount, the number of rows actually
	 * loaded.
	 */
	public int getTotal() {
		return total;
	}
}
