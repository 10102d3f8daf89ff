/*
 * Loads the "going_users" array from a plist fetched by URL into one DataRow per user, with five
 * fields each, kept in array order. An empty array raises EmptyPlistException, so a constructed
 * model always holds at least one row. The rows are then read back through getItems.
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

public class TourGoingUsersDataModel implements Serializable {
	
	public static final String TAG = TourGoingUsersDataModel.class.getName();
	
	public static final String GOING_USERS = "going_users";
	public static final String GU_NICKNAME = "nickname";
	public static final String GU_ID = "id";
	public static final String GU_TW_IMAGE = "tw_image";
	public static final String GU_FB_IMAGE = "fb_image";
	public static final String GU_PROFILE_IMAGE = "profile_image";
	
	private static final String[] KEYS = {GU_NICKNAME, GU_ID, GU_TW_IMAGE, GU_FB_IMAGE, GU_PROFILE_IMAGE};
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public TourGoingUsersDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		Vector <PlistProperties> dicts = (Vector <PlistProperties>) reader.parse(url, context).getPropertyRecursive(GOING_USERS);

		if (dicts.size() > 0) {
			for (int i = 0; i < dicts.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[KEYS.length];
				data.keys = new String[KEYS.length];
				for (int k = 0; k < KEYS.length; k++) {
					try {
						// The key is set before the value is read, so a field that fails to load
						// still keeps its key, with a null value.
						data.keys[k] = KEYS[k];
						// The catch covers every exception, so a non-String value here also just
						// leaves the slot null.
						data.values[k] = (String) dicts.get(i).getProperty(KEYS[k]);
					} catch (Exception e) {
					}
				}
				items.add(data);
			}
		} else {
			throw new EmptyPlistException();
		}
				
	}
	
	public ArrayList<DataRow> getItems() {
		return this.items;
	}
	
}
