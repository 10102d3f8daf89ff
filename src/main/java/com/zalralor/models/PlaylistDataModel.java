/*
 * Parses a property-list document, finds the playlists array anywhere in it by recursive lookup,
 * and flattens every entry into a DataRow of ten string fields. Rows from all playlists sit in one
 * list. getPlaylist filters that list by playlist id, and getPlaylistGroups picks one
 * representative row per id. Unlike the photos, profiles and search models, an empty array yields
 * an empty model rather than an exception.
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
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Model class for Playlist data structure
 * 
 */
public class PlaylistDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PlaylistDataModel.class.getName();
	public static final String PLAYLISTS = "playlists";
	public static final String DESCRIPTION = "description";
	public static final String YOUTUBE_ID = "youtube_id";
	public static final String GUID = "guid";
	public static final String PLAYLIST_TITLE = "playlist_title";
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String THUMBNAIL = "thumbnail";
	public static final String TYPE = "type";
	public static final String TOTAL_COMMENTS = "total_comments";
	
	
	private static final String[] keys = {DESCRIPTION, GUID, YOUTUBE_ID, PLAYLIST_TITLE, PLAYLIST_ID, TITLE, URL, THUMBNAIL, TYPE, TOTAL_COMMENTS};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public PlaylistDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);

		try {
			// Only ClassCastException is caught around this block, so a playlists value that is
			// not a Vector leaves items as the empty list created just below or at the field.
			Vector<PlistProperties> plists = (Vector<PlistProperties>) plistBase.getPropertyRecursive(PLAYLISTS);
			this.items = new ArrayList<DataRow>();
			for(int i = 0; i < plists.size(); i++) {
				DataRow dr = new DataRow();
				dr.values = new String[keys.length];
				dr.keys = new String[keys.length];
				
				for(int m = 0; m < keys.length; m++) {
					try {
						// The key is written before the lookup, so a missing field still keeps its
						// key in the row, paired with a null value.
						dr.keys[m] = keys[m];
						dr.values[m] = (String) plists.get(i).getProperty(keys[m]);
					} catch (PlistReaderException e) {
						// leave data out
					}
				}
				
				this.items.add(dr);
			}
		} catch (ClassCastException e) {
			// playlists is not a vector; leave items empty
		}

	}
	
	/**
	 * returns playlist items for the specified playlist id
	 * 
	 * @param id
	 * @return
	 */
	public ArrayList<DataRow> getPlaylist(String id) {
		ArrayList<DataRow> playlist = new ArrayList<DataRow>();
		
		for (DataRow row : items) {
			try {
				// If getValue returns null, the equals call throws and the catch skips the row. A
				// null id argument matches nothing.
				if (row.getValue(PLAYLIST_ID).equals(id)) {
					playlist.add(row);					
				}
			} catch(Exception e) {
				// skip that row
			}
		}
		
		return playlist;
	}
	
	/**
	 * returns the first row of each playlist, keyed by playlist id (used to group the data)
	 * 
	 * @return
	 */
	public Hashtable<String, DataRow> getPlaylistGroups() {
		Hashtable<String, DataRow> groups = new Hashtable<String, DataRow>();
		
		for (DataRow row : items) {
			String playlistId = row.getValue(PLAYLIST_ID);
			// Only the first row met for each id is kept. Rows with a null id are left out, since
			// a Hashtable rejects null keys. The Hashtable keeps no order, so callers cannot rely
			// on the order of groups.
			if (playlistId != null && !groups.containsKey(playlistId)) {
				groups.put(playlistId, row);
			}
		}
		
		return groups;
	}	
}
