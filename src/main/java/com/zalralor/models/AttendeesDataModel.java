/*
 * Parses a plist from the given url through the PlistFactory reader and turns each dictionary
 * under "attendees" into a DataRow holding the seven attendee fields in one fixed order. The list
 * is built once in the constructor, and getAttendees hands out that same list, so changes made by
 * callers show in later calls.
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

public class AttendeesDataModel implements Serializable {
	
	public static final String TAG = AttendeesDataModel.class.getName();

	private static final long serialVersionUID = 1L;
	
	public static final String ATTENDEES = "attendees";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String COUNTRY = "country";
	public static final String ID = "id";
	public static final String TWITTER = "twitter";
	public static final String THUMBNAIL = "thumbnail";
	public static final String COMPANY = "company";

	/**
	 * Column order of every attendee row; each key is written even when its value is missing, so
	 * getValue on any of these names always finds an index.
	 */
	private static final String[] keys = { ID, FIRST_NAME, LAST_NAME, COUNTRY, COMPANY, TWITTER, THUMBNAIL };
				
	
	private ArrayList<DataRow> attendees;
	
	
	public AttendeesDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		attendees = new ArrayList<DataRow>();
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties dict = reader.parse(url, ctx);		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) dict.getPropertyRecursive(ATTENDEES);
		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.keys = new String[keys.length];
			data.values = new String[keys.length];
			for (int k=0; k<keys.length; k++) {
				data.keys[k] = keys[k];
				try {
					data.values[k] = (String) (dicts.get(i)).getProperty(keys[k]);
				} catch (PlistReaderException e) {
					// An absent field becomes an empty string rather than null, unlike the other
					// models here, which leave the slot null.
					data.values[k] = "";
				}
			}
			attendees.add(data);
			
		}
	}
	
	public ArrayList<DataRow> getAttendees() {
		return attendees;
	}

}
