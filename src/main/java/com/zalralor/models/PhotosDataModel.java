/*
 * Loads a property-list document and turns each entry of its top-level photos array into a DataRow
 * with the same nine string fields, in the order of keys. All parsing happens in the constructor,
 * and an empty array raises EmptyPlistException, so a built model always holds at least one row.
 * getData hands out the live list. getItem and getPosition find a row by its guid with a linear
 * scan from the front.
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
 * Model class for photos datastructure.
 * 
 */
public class PhotosDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotosDataModel.class.getName();
	public static final String PHOTOS =	"photos";
	public static final String GUID =	"guid";
	public static final String CAPTION =	"caption";
	public static final String FULLSIZE =	"fullsize";
	public static final String THUMBNAIL =	"thumbnail";
	public static final String ALLOW_SAVE =	"allowSave";
	public static final String TYPE =	"type";
	public static final String COMMENTS =	"comments";
	public static final String WIDTH =	"width";
	public static final String HEIGHT =	"height";

	/**
	 * Column order of every row: index m addresses the same field in keys, in the row's values and
	 * in the row's key array.
	 */
	private String[] keys = {GUID, CAPTION, COMMENTS, TYPE, ALLOW_SAVE, WIDTH, HEIGHT, THUMBNAIL, FULLSIZE};
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	public PhotosDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);
		// The cast is unchecked, so a photos value that is not a Vector fails here with
		// ClassCastException, which this constructor does not catch.
		Vector<PlistProperties> photos = (Vector<PlistProperties>) plistBase.getProperty(PHOTOS);

		if(photos.size() > 0) {
			this.items = new ArrayList<DataRow>();
			for(int i = 0; i < photos.size(); i++) {
				DataRow dr = new DataRow();
				dr.values = new String[keys.length];
				dr.keys = new String[keys.length];
				
				for(int m = 0; m < keys.length; m++) {
					try {
						// The key is stored only after the lookup succeeds, so a missing field
						// leaves both the key slot and the value slot null in that row.
						dr.values[m] = (String) photos.get(i).getProperty(keys[m]);
						dr.keys[m] = keys[m];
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
	
	public ArrayList<DataRow> getData() {
		return this.items;
	}
	
	/**
	 * Returns a photo item for its guid
	 * @param guid
	 * @return
	 */
	public DataRow getItem(String guid) {
		// A null guid argument never matches, because equals(null) is false, so the result is then
		// null.
		DataRow item = null;
				
		for (DataRow row : items) {
			if (row.getValue(GUID) != null && row.getValue(GUID).equals(guid)) {
				item = row;
				break;
			}
		}
		
		return item;
	}
	
	/**
	 * Returns the index of the first row whose guid equals the argument. When none matches, the
	 * loop runs to the end and the result equals the number of rows, e.g. 3 for three rows.
	 */
	public int getPosition(String guid) {
		int position = 0;
				
		for (DataRow row : items) {
			if (row.getValue(GUID) != null && row.getValue(GUID).equals(guid)) {
				break;
			}
			position++;
		}
		
		return position;
	}
}
