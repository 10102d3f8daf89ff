/*
 * Parses the "shows" array of a plist feed into one DataRow per show, each with the same
 * twenty-four fields, and then answers queries over those rows. The query methods filter the
 * stored rows by guid, by any named field, or by the "past" flag, where the string "1" marks a
 * past show. They also group rows by their longdate value: getGroups gives the distinct dates, and
 * getToursGroupedByDate takes those dates to bucket the rows. setGoingUsers turns a vector of user
 * dictionaries into rows but keeps no state.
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

public class TourDataModel implements Serializable {
	
	public static final String TAG = TourDataModel.class.getName();
	
	public static final int TOUR_TYPE_PAST = 0;
	public static final int TOUR_TYPE_UPCOMING = 1;
	
	public static final String SHOWS = "shows";
	public static final String ID = "id";
	public static final String BAND_ID = "band_id";
	public static final String GUID = "guid";
	public static final String TYPE = "type";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String BODY = "body";
	public static final String VENUE = "venue";
	public static final String ADDRESS = "address";
	public static final String LINK = "link";
	public static final String WHEN = "when";
	public static final String LONGDATE = "longdate";
	public static final String SHOWTIME = "showtime";
	public static final String TIMESTAMP = "timestamp";
	public static final String GOING = "going";
	public static final String SHOW_PHOTOS = "show_photos";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String PAST = "past";
	public static final String FLYER_IMAGE = "flyer_image";
	public static final String FULLSIZE = "fullsize";
	public static final String GOING_USERS = "going_users";
	public static final String GU_NICKNAME = "nickname";
	public static final String GU_ID = "id";
	public static final String GU_TW_IMAGE = "tw_image";
	public static final String GU_FB_IMAGE = "fb_image";
	public static final String GU_PROFILE_IMAGE = "profile_image";
	
	/**
	 * Index positions here match the key/value slots of each show row.
	 */
	private String[] keys = {ID, BAND_ID, GUID, TYPE, TOTAL_COMMENTS, BODY, VENUE, ADDRESS, LINK, WHEN, LONGDATE, SHOWTIME, TIMESTAMP, GOING, SHOW_PHOTOS, CITY, STATE, COUNTRY, LAT, LON, PAST, FLYER_IMAGE, FULLSIZE, GOING_USERS};						
	private String[] goingUsersKeys = {GU_NICKNAME, GU_ID, GU_TW_IMAGE, GU_FB_IMAGE, GU_PROFILE_IMAGE};
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
		
	public TourDataModel(String feed, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		Vector <PlistProperties> dicts = (Vector <PlistProperties>) reader.parse(feed, context).getPropertyRecursive(SHOWS);
		
		// An empty "shows" array is treated as an error, so a constructed model always holds at
		// least one show.
		if (dicts.size() > 0) {
			for (int i = 0; i < dicts.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[keys.length];
				data.keys = new String[keys.length];
				for (int k = 0; k < keys.length; k++) {
					// Unlike the other models, the key is stored before the read, so every slot
					// has its key and a missing field shows as a null value.
					data.keys[k] = keys[k];
					try {
						data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
					} catch (Exception e) {
						data.values[k] = null;
					}
					
				}
				items.add(data);
			}
		} else {
			throw new EmptyPlistException();
		}
		
	}
	
	/**
	 * Returns a new list and stores nothing in this model; an empty vector gives an empty list.
	 */
	public ArrayList<DataRow> setGoingUsers(Vector <PlistProperties> props) {
		ArrayList<DataRow> go = new ArrayList<DataRow>();
		if (props.size() > 0) {
			for (int i = 0; i < props.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[goingUsersKeys.length];
				data.keys = new String[goingUsersKeys.length];
				for (int k = 0; k < goingUsersKeys.length; k++) {
					try {
						// The key is stored first, so a failed read still leaves the key in place
						// with a null value.
						data.keys[k] = goingUsersKeys[k];
						data.values[k] = (String) props.get(i).getProperty(goingUsersKeys[k]);
					} catch (Exception e) {
					}
				}
				go.add(data);
			}
		}
		return go;		
	}
	 
	public ArrayList<DataRow> getTours() {
		return this.items;
	}
	
	/**
	 * Returns the first show whose guid matches, or null; a show with no guid is passed over.
	 */
	public DataRow getTour(String guid) {
		DataRow data = null;
		for (DataRow item : this.items) {
			if (item.getValue(GUID) != null && item.getValue(GUID).equals(guid)) {
				data = item;
				break;
			}
		}
		return data;
	}
	
	/**
	 * Buckets rows by exact longdate match, e.g. groups ["A","B"] and rows dated A, B, A give
	 * A→[row1,row3], B→[row2]. A group with no rows maps to an empty list. A row with no longdate
	 * throws inside the try and is skipped.
	 */
	public Hashtable<String, ArrayList<DataRow>> getToursGroupedByDate(ArrayList<DataRow> fromData, ArrayList <String> groups) {
		Hashtable<String, ArrayList<DataRow>> groupedTours = new Hashtable<String, ArrayList<DataRow>>();
		
		for (String group : groups) {
			ArrayList<DataRow> data = new ArrayList<DataRow>();
			for (DataRow item : fromData) {
				try {
					if (item.getValue(LONGDATE).equals(group)) {
						data.add(item);
					}
				} catch (Exception e) {
				}
			}
			groupedTours.put(group, data);
		}
		return groupedTours;
	}

	/**
	 * Collects the distinct non-null longdate values in first-seen order, e.g. dates A, null, B, A
	 * give [A, B]; contains makes this quadratic in the row count.
	 */
	public ArrayList<String> getGroups(ArrayList <DataRow> fromData) {
		
		ArrayList<String> groups = new ArrayList<String>();
		for (DataRow item : fromData) {
			try {
				if (!groups.contains(item.getValue(LONGDATE)) && item.getValue(LONGDATE) != null) {
					groups.add(item.getValue(LONGDATE));
				}
			} catch (Exception e) {
			}
		}
		return groups;
	}
	
	public ArrayList<DataRow> getToursByCriteria(String criteriaName, String criteriaValue) {
		ArrayList<DataRow> data = new ArrayList<DataRow>();
		
		for (DataRow item : items) {
			try {
				// A row lacking the field throws here and is skipped; a null criteriaValue never
				// matches because equals(null) is false.
				if (item.getValue(criteriaName).equals(criteriaValue)) {
					data.add(item);
				}
			} catch (Exception e) {
			}
		}
		return data;		
	}
	
	
	public ArrayList<DataRow> getPastOrUpcomingTours(int withType) {
		ArrayList<DataRow> data = new ArrayList<DataRow>();
		
		switch (withType) {
		
			case TOUR_TYPE_PAST:
				for (DataRow item : items) {
					try {
						// A null past flag keeps a row out of both the past and the upcoming
						// lists.
						if (item.getValue(PAST) != null && item.getValue(PAST).equals("1")) {
							data.add(item);
						}
					} catch (Exception e) {
					}
				}
			break;
		
			case TOUR_TYPE_UPCOMING:
				for (DataRow item : items) {
					try {
						// Upcoming means any non-null past value other than "1", such as "0" or
						// "".
						if (item.getValue(PAST) != null && !item.getValue(PAST).equals("1")) {
							data.add(item);
						}
					} catch (Exception e) {
					}
				}
			break;
		
			default:
				// An unknown type falls back to the same past-show filter as TOUR_TYPE_PAST.
				for (DataRow item : items) {
					try {
						if (item.getValue(PAST) != null && item.getValue(PAST).equals("1")) {
							data.add(item);
						}
					} catch (Exception e) {
					}
				}
			break;
		}
				
		return data;
	}
	
	/**
	 * Stops at the first row whose past flag is "1"; false for no rows or when every flag is null
	 * or something else.
	 */
	public boolean isPastShows() {
		try {
			for (DataRow item : this.items) {
				if (item.getValue(PAST) != null && item.getValue(PAST).equals("1")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * True as soon as one row has a non-null past flag other than "1".
	 */
	public boolean isFutureShows() {
		try {
			for (DataRow item : this.items) {
				if (item.getValue(PAST) != null && !item.getValue(PAST).equals("1")) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
