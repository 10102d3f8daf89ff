/*
 * Loads a list of users from the "users" array of a plist fetched by URL, turning each dictionary
 * into one DataRow with the four listed fields in that fixed order. Rows keep the order of the
 * array. An empty array gives an empty list here, not an EmptyPlistException.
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

public class TopUsersDataModel implements Serializable {
	
	public static final String TAG = TopUsersDataModel.class.getName();
	public static final String USERS = "users";
	public static final String DEVICE_ID = "device_id";
	public static final String TOTAL = "total";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	
	private static final String[] KEYS = {DEVICE_ID, TOTAL, NICKNAME, PROFILE_IMAGE};
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
		
	public TopUsersDataModel(String url, Context context) 
			throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		// This cast is unchecked: if "users" is not a vector of dictionaries, the failure shows up
		// later when an element is used.
		Vector <PlistProperties> dicts = (Vector <PlistProperties>) reader.parse(url, context).getPropertyRecursive(USERS);

		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[KEYS.length];
			data.keys = new String[KEYS.length];
			for (int m = 0; m < KEYS.length; m++) {
				try {
					data.values[m] = (String) dicts.get(i).getProperty(KEYS[m]);
					// A field that is not present leaves its key and value slots null together.
					data.keys[m] = KEYS[m];
				} catch (PlistReaderException e) {
					// item not present in the xml
				}
				
			}
			// A row is added even when none of its fields loaded, so the list size always equals
			// the array size.
			items.add(data);		
			
		}
		
	}
			
	public ArrayList<DataRow> getItems() {
		return this.items;
	}
		
}
