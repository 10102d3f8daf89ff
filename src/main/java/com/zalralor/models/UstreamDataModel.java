package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * The Class UstreamDataModel holds the items parsed from the UStream channel feed.
 */
public class UstreamDataModel implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	public static final String TAG = UstreamDataModel.class.getName();
	
	public static final int TYPE_ARCHIVE = 0;
	public static final int TYPE_LIVE = 1;
	
	// The type string values as per the XML feed
	public static final String TYPE_ARCHIVE_STRING = "Archive";
	public static final String TYPE_LIVE_STRING = "Live";

	// The following constants match the keys of the DataRow.
	public static final String USTREAM_ID = "ustream_id";
	public static final String THUMBNAIL = "thumbnail";
	public static final String GUID = "guid";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String BAND_ID = "band_id";
	public static final String VIDEO_TYPE = "video_type";
	public static final String USTREAM = "ustream";
	
	// The keys read from each entry of the feed
	public static final String[] keys = {
		TOTAL_COMMENTS, TYPE, BAND_ID, 
		TITLE, USTREAM_ID, GUID, 
		THUMBNAIL, VIDEO_TYPE
	};

	// The list of ustream items.
	private ArrayList<DataRow> items;
	
	/**
	 * Instantiates a new u stream data model from a channel feed.
	 *
	 * @param url The URL of the XML feed.
	 * @param context The context used when parsing the feed.
	 * @throws PlistReaderException Thrown if there is an error reading the XML file.
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws SAXException Thrown if the XML feed is incorrectly formatted.
	 * @throws EmptyPlistException Thrown if the XML feed is parseable but contains no data.
	 */
	public UstreamDataModel(String url, Context context) 
			throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plist = reader.parse(url, context);
		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> pList = (Vector<PlistProperties>) plist
				.getProperty(USTREAM);
		
		// An empty feed throws, so a built model always holds at least one item.
		if(pList.size() <= 0) throw new EmptyPlistException();
		
		this.items = new ArrayList<DataRow>();
		
		for (int i = 0; i < pList.size(); i++) {
			DataRow ustream = new DataRow();
			ustream.values = new String[keys.length];
			ustream.keys = new String[keys.length];

			// A key the entry lacks leaves both its key and value slots null at that index; the
			// arrays still have keys.length entries.
			for (int m = 0; m < keys.length; m++) {
				try {
					ustream.values[m] = (String) pList.get(i).getProperty(keys[m]);
					ustream.keys[m] = keys[m];
				} catch (PlistReaderException e) {}
			}
			items.add(ustream);
		}
	}
	
	/**
	 * Retrieves all items.
	 * @return	The list of all items.
	 */
	public ArrayList<DataRow> getItems() {
		return items;
	}

	/**
	 * Gets items by a particular type, indicated by the constants TYPE_ARCHIVE or TYPE_LIVE.
	 * @param type The type category of archive/live to get the items from.
	 * @return The list of all items of either archive or live type.
	 */
	public ArrayList<DataRow> getItemsByType(int type) {
		ArrayList<DataRow> data;
		
		switch(type) {
			case TYPE_ARCHIVE 	: data = getArchiveVideos(); break;
			case TYPE_LIVE 		: data = getLiveVideos(); break;
			// Any type other than TYPE_ARCHIVE returns live videos.
			default 			: data = getLiveVideos(); break;
		}
		
		return data;
	}
	
	/**
	 * Retrieves all archive videos.
	 * @return The list of all archived videos.
	 */
	public ArrayList<DataRow> getArchiveVideos() {
		ArrayList<DataRow> data = new ArrayList<DataRow>();
		DataRow row;
		
		for(int i=0; i<items.size(); i++) {
			row = items.get(i);
			// The match is exact and case-sensitive against the feed string. Rows with no
			// video_type are in neither the archive nor the live list.
			if(row.getValue(VIDEO_TYPE) != null && row.getValue(VIDEO_TYPE).equals(TYPE_ARCHIVE_STRING))
				data.add(row);
		}
		
		return data;
	}
	
	/**
	 * Retrieves all live videos.
	 * @return The list of all live videos.
	 */
	public ArrayList<DataRow> getLiveVideos() {
		ArrayList<DataRow> data = new ArrayList<DataRow>();
		DataRow row;
		
		for(int i=0; i<items.size(); i++) {
			row = items.get(i);
			if(row.getValue(VIDEO_TYPE) != null && row.getValue(VIDEO_TYPE).equals(TYPE_LIVE_STRING))
				data.add(row);
		}
		
		return data;
	}
	
	/**
	 * Get a grouping of all the items.
	 * @return The list of headers, derived from the existing list of video types.
	 */
	public ArrayList<String> getGroups() {
		ArrayList<String> groups = new ArrayList<String>();
		DataRow row;
		
		for(int i=0; i<items.size(); i++) {
			row = items.get(i);
			
			// Groups keep the order of first appearance with no duplicates; types Live, Archive,
			// Live give [Live, Archive].
			if(row.getValue(VIDEO_TYPE) != null && !groups.contains(row.getValue(VIDEO_TYPE))) groups.add(row.getValue(VIDEO_TYPE));
		}
		
		return groups;
	}
	
	/**
	 * Gets the grouped items as a Hashtable.
	 * @param groups The ArrayList of the groups this should be broken into.
	 * @return The items grouped by category.
	 */
	public Hashtable<String, ArrayList<DataRow>> getGroupedItems(ArrayList<String> groups) {
		Hashtable<String, ArrayList<DataRow>> groupedData = new Hashtable<String, ArrayList<DataRow>>();
		ArrayList<DataRow> data;
		DataRow row;
		
		for(String group : groups) {
			data = new ArrayList<DataRow>();
			
			for(int b=0; b<items.size(); b++) {
				try {
					row = items.get(b);
					// A row with a null video_type throws here and is skipped by the catch, so it
					// lands in no group.
					if( row.getValue(UstreamDataModel.VIDEO_TYPE).equals(group) ) {
						data.add(row);
					}
				} catch(Exception e) {}
			}
			
			// Hashtable keeps no order; callers should iterate the groups list to keep display
			// order.
			groupedData.put(group, data);
		}
		
		return groupedData;
	}
}
