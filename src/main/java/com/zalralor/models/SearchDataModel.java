/*
 * Parses a property-list document into one DataRow per entry of its top-level search array and
 * offers a two-level grouping of those rows by their u_date string. Callers first get the distinct
 * dates from getGroups, then pass that list to getChildren, which maps each date to its rows. Both
 * methods read the items list built once by the constructor. An empty search array raises
 * EmptyPlistException.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Model class for seach data structure.
 * 
 */

public class SearchDataModel {
	
    public static final String SEARCH_TYPE_NEWS = "news";
    public static final String SEARCH_TYPE_VIDEOS = "videos";
    public static final String SEARCH_TYPE_PHOTOS = "photos";
    public static final String SEARCH_TYPE_MUSIC = "music";
    public static final String SEARCH_TYPE_SHOWS = "shows";
    public static final String SEARCH_TYPE_FANWALL = "fanwall";
    public static final String SEARCH_TYPE_COMMENTS = "comments";
    public static final String SEARCH_TYPE_SHOW_PHOTOS = "showphotos";
	
	public final static String TAG = SearchDataModel.class.getName();
	public static final String SEARCH = "search";
	public static final String U_DATE = "u_date";
	public static final String IMGURL = "imgurl";
	public static final String CREATED = "created";
	public static final String BODY = "body";
	public static final String CONTROLLER = "controller";
	public static final String GUID = "guid";
	public static final String TYPE = "type";
	
	/**
	 * Field order for every result row; the same index addresses a row's keys and its values.
	 */
	private static final String[] KEYS = {BODY, IMGURL, CREATED, TYPE, GUID, CONTROLLER, U_DATE};
	
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	public SearchDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);
		Vector<PlistProperties> plists = (Vector<PlistProperties>) plistBase.getProperty(SEARCH);

		if(plists.size() > 0) {
			this.items = new ArrayList<DataRow>();
			for(int i = 0; i < plists.size(); i++) {
				DataRow dr = new DataRow();
				dr.values = new String[KEYS.length];
				dr.keys = new String[KEYS.length];

				for(int m = 0; m < KEYS.length; m++) {
					try {
						dr.values[m] = (String) plists.get(i).getProperty(KEYS[m]);
						dr.keys[m] = KEYS[m];
					} catch (PlistReaderException e) {
						// leave data out
					}
				}

				this.items.add(dr);
			}
		} else {
			throw new EmptyPlistException();
		}
	}
	
	public ArrayList<DataRow> getItems() {
		return items;
	}

	/**
	 * Returns grouping names for data for exupdated date
	 * 
	 * @return
	 */	
	public ArrayList<String> getGroups() {
		// Dates keep the order in which they first appear, and the contains check keeps each date
		// once; e.g. rows dated A, B, A give [A, B].
		ArrayList<String> groups = new ArrayList<String>();
		
		for (DataRow row : items) {
			try {
				// A row without a u_date has no group and is left out, as getChildren skips it.
				if (row.getValue(U_DATE) != null && !groups.contains(row.getValue(U_DATE))) {
					// by date name
					groups.add(row.getValue(U_DATE));	
				}
			} catch(Exception e) {
				// skip that data
			}
		}
		
		return groups;
	}

	/**
	 * Each group is paired with its matching rows in their original order.
	 */
	public Hashtable<String, ArrayList<DataRow>> getChildren(ArrayList<String> groups) {
		// Each date rescans every row, so the work grows with groups times rows. Continuing the
		// example, [A, B] maps A to rows 0 and 2 and B to row 1. A date with no rows gets an empty
		// list, and a repeated date overwrites its earlier entry with an equal list.
		Hashtable<String, ArrayList<DataRow>> children = new Hashtable<String, ArrayList<DataRow>>();

		for (String date : groups) {
			ArrayList<DataRow> data = new ArrayList<DataRow>();

			for (DataRow row : items) {
				try {
					// A row whose u_date is null throws on equals and is skipped by the catch.
					if (row.getValue(U_DATE).equals(date)) {
						data.add(row);					
					}
				} catch(Exception e) {
					// skip that row
				}
			}

			children.put(date, data);
		}

		return children;
	}	
}
