package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * The Class VideosDataModel holds the items parsed from a video feed.
 */
public class VideosDataModel implements Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = VideosDataModel.class.getName();

	// The sort types that can be used when requesting the items.
	public static final int SORT_RECENT = 1;
	public static final int SORT_POPULAR = 2;

	// The following constants match the keys of the DataRow.
	public static final String KEY_ID = "id";
	public static final String KEY_BAND_ID = "band_id";
	public static final String KEY_GUID = "guid";
	public static final String KEY_CREATED = "created";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VIDEOS = "videos";
	public static final String KEY_ARCHIVE = "archive";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_TOTAL_COMMENTS = "total_comments";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_PLAYS = "plays";
	public static final String KEY_BC_TOKEN = "bc_token";
	public static final String KEY_BC_VIDEO_ID = "bc_video_id";
	public static final String BUY_URL = "buy_url";
	
	// The keys read from each entry of the feed.
	private static final String[] keys= {
		KEY_VIDEOS, KEY_BAND_ID, KEY_GUID, KEY_ID, KEY_CREATED, KEY_TITLE, 
		KEY_URL, KEY_ARCHIVE, KEY_CATEGORY_ID, KEY_PLAYS, KEY_TYPE, 
		KEY_TOTAL_COMMENTS, KEY_THUMBNAIL, KEY_BC_VIDEO_ID, KEY_BC_TOKEN, BUY_URL };

	// The list of video items.
	private ArrayList<DataRow> items;
	
	/**
	 * Instantiates a new videos data model.
	 *
	 * @param url The URL the channel feed should be downloaded from.
	 * @param context The context used when parsing the feed.
	 * @throws PlistReaderException Thrown if there is an error reading the XML file.
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws SAXException Thrown if the XML feed is incorrectly formatted.
	 * @throws EmptyPlistException Thrown if the XML feed is parseable but contains no data.
	 */
	public VideosDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		this.items = new ArrayList<DataRow>();
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plist = reader.parse(url, context);
		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> videos = (Vector<PlistProperties>) plist.getProperty(KEY_VIDEOS);
		
		// An empty feed throws, so items is never empty once built.
		if(videos.size() <= 0) throw new EmptyPlistException();
		
		this.items = new ArrayList<DataRow>();
		
		for (int i=0; i<videos.size(); i++) {
			DataRow row = new DataRow();
			row.values = new String[keys.length];
			row.keys = new String[keys.length];

			for (int key=0; key<keys.length; key++) {
				// The key is stored even when the lookup fails, so every row carries the full key
				// list and getValue can be asked for any key.
				row.keys[key] = keys[key];

				try {
					row.values[key] = (String) videos.get(i).getProperty(keys[key]);
				} catch(PlistReaderException e) {
					row.values[key] = null;
				}
			}
			items.add(row);
		}
	}
	
	/**
	 * Gets the videos.
	 *
	 * @param sort The sort value based on constants defined in the class.
	 * @return The list of all videos sorted according to the given value.
	 */
	public ArrayList<DataRow> getVideos(int sort) {
		return sortVideos(sort);
	}

	/**
	 * Gets a single matching video.
	 *
	 * @param id The GUID of the title.
	 * @return The video with the matching GUID if found, null otherwise
	 */
	public DataRow getVideo(String id) {
		for(DataRow item : items) {
			// The first row whose guid equals id is returned; later rows with the same guid are
			// never reached.
			if(item.getValue(VideosDataModel.KEY_GUID) != null && item.getValue(VideosDataModel.KEY_GUID).equals(id)) return item;
		}
		return null;
	}
	
	/**
	 * Sort videos. Any value other than SORT_RECENT sorts by plays.
	 *
	 * @param sort The sort value based on constants defined in the class.
	 * @return The list of all videos sorted according to the given value.
	 */
	private ArrayList<DataRow> sortVideos(int sort) {
		ArrayList<DataRow> returnData = null;
		
		switch(sort) {
			case SORT_RECENT: {
				// SORT_RECENT returns the internal list itself in feed order, so changes made by
				// the caller change this model.
				returnData = items;
			}; break;
			case SORT_POPULAR: 
			// SORT_POPULAR and any unknown value both sort by plays.
			default: {
				DataObjectSorter sorter = new DataObjectSorter();
				
				for(DataRow item : items)
					sorter.addDataObject(new DataObject(item));

				returnData = sorter.getDataSortedByPlaysDesc();
			};
		};
		
		return returnData;
	}
	
	/**
	 * The Class DataObjectSorter used to sort an ArrayList of DataObject.
	 */
	private class DataObjectSorter {
		private ArrayList<DataObject> objects;
		
		/**
		 * Instantiates a new data object sorter.
		 */
		public DataObjectSorter() {
			this.objects = new ArrayList<DataObject>();
		}
		
		/**
		 * Adds the data object.
		 *
		 * @param obj The obj to append to the existing list.
		 */
		public void addDataObject(DataObject obj) {
			objects.add(obj);
		}
		
		/**
		 * Gets the data sorted by plays (descending).
		 *
		 * @return The list of all objects in descending order according to the plays value.
		 */
		public ArrayList<DataRow> getDataSortedByPlaysDesc() {
			ArrayList<DataRow> list = new ArrayList<DataRow>();
			// Collections.sort is stable and the list is then reversed, so equal plays end up in
			// reverse feed order. Plays A=5, B=9, C=5 sort to A, C, B and come back as B, C, A.
			Collections.sort(objects);
			for(DataObject obj : objects)
				list.add(obj.getData());
			Collections.reverse(list);
			return list;
		}
	}
	
	/**
	 * The Class DataObject used to store a DataRow for easy sorting.
	 */
	private class DataObject implements Comparable<DataObject> {
		private DataRow table;
		
		/**
		 * Instantiates a new data object.
		 *
		 * @param table The instance to add to this DataObject
		 */
		public DataObject(DataRow table) {
			this.table = table;
		}
		
		/**
		 * Gets the plays.
		 *
		 * @return The int value of plays as set in the data, 0 if it cannot be parsed.
		 */
		public int getPlays() {
			int plays = 0;
			try{
				// Missing or non-numeric plays count as 0, so such rows sort last.
				plays = Integer.parseInt(table.getValue(KEY_PLAYS));
			} catch(Exception e) {}
			return plays;
		}
		
		/**
		 * Gets this objects wrapped DataRow instance.
		 *
		 * @return The DataRow wrapped by this object.
		 */
		public DataRow getData() {
			return table;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(DataObject obj) {
			int objPlays = this.getPlays();
			int argPlays = obj.getPlays();
			
			if(objPlays == argPlays) return 0;
			
            // The result is negative when this object has fewer plays, giving ascending order
            // before the reverse.
            return objPlays-argPlays;
		}
	}
}
