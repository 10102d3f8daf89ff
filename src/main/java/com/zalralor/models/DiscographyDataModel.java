/*
 * Parses a plist and turns each dictionary under "albums" into a DataRow with the fourteen album
 * fields in the order of keys. An empty album list makes the constructor throw
 * EmptyPlistException. getData returns the loaded list itself, and getItem finds one album in it
 * by guid.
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
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Data Model for Discography.
 * 
 */
public class DiscographyDataModel implements Serializable {

	public static final String TAG = DiscographyDataModel.class.getName();
	
	private static final long serialVersionUID = 1L;

	public static final String KEY_ALBUMS = "albums";

	public static final String KEY_ID = "id";
	public static final String KEY_GUID = "guid";
	public static final String KEY_RECORD_LABEL = "record_label";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_URL = "url";
	public static final String KEY_URL_LINKSARE = "url_linkshare";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_FULLSIZE = "fullsize";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CREATED = "created";
	public static final String KEY_AMAZON_URL = "amazon_url";
	public static final String KEY_SEVEN_DIGITAL_URL = "7digital_url";
	public static final String KEY_CFIMAGE = "cfimage";
	public static final String KEY_BAND_ID = "band_id";

	/**
	 * Slot order of each album row; a field missing from the plist leaves both its key and its
	 * value null.
	 */
	private static final String[] keys = { KEY_BAND_ID, KEY_GUID, KEY_ID, KEY_DESCRIPTION, KEY_RECORD_LABEL, KEY_CREATED, KEY_TITLE, KEY_URL, KEY_URL_LINKSARE, KEY_THUMBNAIL, KEY_FULLSIZE, KEY_AMAZON_URL, KEY_SEVEN_DIGITAL_URL, KEY_CFIMAGE };

	private ArrayList<DataRow> items;

	public DiscographyDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties dict = reader.parse(url, ctx);
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) dict.getProperty(KEY_ALBUMS);

		// Zero albums is reported as EmptyPlistException before items is created.
		if (dicts.size() <= 0) throw new EmptyPlistException();
		items = new ArrayList<DataRow>();
		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for (int m=0; m<keys.length; m++) {	
				try {
					data.values[m] = (String) (dicts.get(i)).getProperty(keys[m]);
					// The key is written only after the value is found, so getValue on a missing
					// field returns null.
					data.keys[m] = keys[m];				 
				} catch (PlistReaderException e) {
					// missing keys are left empty
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getData() {
		return items;
	}
	
	/**
	 * Linear search that returns the first row whose guid equals the argument, or null when none
	 * matches, and rows without a guid are skipped. A null argument never matches, because equals
	 * is called on the row's value.
	 */
	public DataRow getItem(String guid) {
		Iterator<DataRow> itr = items.iterator();
		DataRow data = null;
		while (itr.hasNext()) {
			data = itr.next();
			if (data.getValue("guid") != null && data.getValue("guid").equals(guid)) return data;
		}
		return null;
	}

}
