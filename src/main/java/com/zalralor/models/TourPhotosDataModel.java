/*
 * Loads the "photos" array of a plist fetched by URL into one DataRow per photo, with twelve
 * fields each. The array is looked up with getProperty, not getPropertyRecursive as in the other
 * models, so "photos" is found only where that call looks. An empty array raises
 * EmptyPlistException.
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

public class TourPhotosDataModel implements Serializable {
	
	public static final String TAG = TourPhotosDataModel.class.getName();
	public static final String PHOTOS = "photos";
	public static final String ID = "id";
	public static final String ENTITY_ID = "entity_id";
	public static final String SHOW_ID = "show_id";
	public static final String IMGPATH = "imgpath";
	public static final String CREATED = "created";
	public static final String CAPTION = "caption";
	public static final String DEVICE_ID = "device_id";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String COMMENTS = "comments";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	
	private String[] keys = {ID, ENTITY_ID, SHOW_ID, IMGPATH, CREATED, CAPTION, DEVICE_ID, WIDTH, HEIGHT, COMMENTS, THUMBNAIL, FULLSIZE};
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	@SuppressWarnings("unchecked")
	public TourPhotosDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		// If "photos" is missing, getProperty may throw and that error leaves the constructor,
		// since nothing here catches it.
		Vector <PlistProperties> dicts = (Vector <PlistProperties>) reader.parse(url, context).getProperty(PHOTOS);
		if (dicts.size() > 0) {
			// Replaces the list built by the field initializer; at this point both are empty.
			items = new ArrayList<DataRow>();
			for (int i = 0; i < dicts.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[keys.length];
				data.keys = new String[keys.length];
				for (int m = 0; m < keys.length; m++) {
					try {
						// Only PlistReaderException is caught, so a value that is not a String
						// (ClassCastException) aborts the whole load.
						data.values[m] = (String) dicts.get(i).getProperty(keys[m]);
						// A missing field leaves both its key and its value null at this index.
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
	
	public ArrayList<DataRow> getData() {
		return this.items;
	}
	
}
