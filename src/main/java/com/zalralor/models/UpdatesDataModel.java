/*
 * Parses the "updates" array of a plist feed into one DataRow per update, with the twelve listed
 * fields, and throws EmptyPlistException when the array is empty. getUpdates filters the stored
 * rows by their section field. Only "official" and "fan" are recognised; null returns every row.
 * The count methods are built on getTotal and getUpdates, so each call to a count method scans the
 * rows again.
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

public class UpdatesDataModel implements Serializable {
	
	public static final String TAG = UpdatesDataModel.class.getName();
	public static final String UPDATES = "updates";
	
	public static final String NICKNAME = "nickname";
	public static final String BODY = "body";
	public static final String TYPE = "type";
	public static final String COMMNET_TYPE = "comment_type";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String TIME_AGO = "timeago";
	public static final String GUID = "guid";
	public static final String COMMENT_ID = "comment_id";
	public static final String SECTION = "section";
	public static final String U_DATE = "u_date";
	public static final String IMGURL = "imgurl";
	public static final String PARENT_ID = "parent_id";
	public static final String TOTAL = "total";
	
	public static final String UPDATE_TYPE_FANWALL = "fanwall";
	public static final String UPDATE_TYPE_NEWS = "news";
	public static final String UPDATE_TYPE_COMMENTS = "comments";
	public static final String UPDATE_TYPE_PHOTOS = "photos";
	public static final String UPDATE_TYPE_SHOWS = "shows";
	public static final String UPDATE_TYPE_MUSIC = "music";
	public static final String UPDATE_TYPE_VIDEOS = "videos";
	public static final String UPDATE_TYPE_SHOW_PHOTOS = "showphotos";
	
	public static final String SECTION_TYPE_OFFICIAL = "official";
	public static final String SECTION_TYPE_FAN = "fan";
	
	/**
	 * The TOTAL key is not in this list, so update rows never carry a total field.
	 */
	private static final String[] keys = {COMMNET_TYPE, NICKNAME, BODY, PROFILE_IMAGE, TYPE, TIME_AGO, GUID, COMMENT_ID, PARENT_ID, SECTION, U_DATE, IMGURL};
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	@SuppressWarnings("unchecked")
	public UpdatesDataModel(String feed, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		Vector <PlistProperties> dicts = (Vector <PlistProperties>) reader.parse(feed, context).getPropertyRecursive(UPDATES);
		if (dicts.size() > 0) {
			items = new ArrayList<DataRow>();
			for (int i = 0; i < dicts.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[keys.length];
				data.keys = new String[keys.length];
				for (int m = 0; m < keys.length; m++) {
					try {
						data.values[m] = (String) dicts.get(i).getProperty(keys[m]);
						// The key is recorded only when the read succeeds, so a missing field
						// leaves both slots null.
						data.keys[m] = keys[m];
					} catch (PlistReaderException e) {
						// item not present in the xml
					}				
				}
				items.add(data);						
			}	
		} else {
			throw new EmptyPlistException();
		}
		
	}
	
	/**
	 * Returns the model's own list for a null section, and a new filtered list for "official" or
	 * "fan". Any other section value gives an empty list. Comparisons start from the constant, so
	 * rows with a null section are skipped rather than throwing.
	 */
	public ArrayList<DataRow> getUpdates(String sectionType) {
		ArrayList<DataRow> updates = new ArrayList<DataRow>();
		if (sectionType == null) {
			// The caller gets the live list here, so changes made to it also change what getTotal
			// reports.
			updates = items;
		} else {
			try {
				if (sectionType.equals(SECTION_TYPE_OFFICIAL)) {
					for (DataRow update : items) {
						if (SECTION_TYPE_OFFICIAL.equals(update.getValue(SECTION))) {
							updates.add(update);
						}
					}
				} else if (sectionType.equals(SECTION_TYPE_FAN)) {
					for (DataRow update : items) {
						if (SECTION_TYPE_FAN.equals(update.getValue(SECTION))) {
							updates.add(update);
						}
					}
				}
			} catch (Exception e) {
			}
			
		}
		return updates;
	}
	
	/**
	 * Counts every row, including rows whose section is missing or unrecognised. For example, rows
	 * with sections official, fan and null give a total of 3, while official and fan each count 1.
	 */
	public int getTotal() {
		return items.size();
	}
	
	public int getOfficialCount() {
		return this.getUpdates(SECTION_TYPE_OFFICIAL).size();
	}
	
	public int getFanwallCount() {
		return this.getUpdates(SECTION_TYPE_FAN).size();
	}
}
