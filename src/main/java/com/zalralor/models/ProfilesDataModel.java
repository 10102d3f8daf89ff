/*
 * Parses a property-list document and builds one DataRow per entry of its top-level profiles
 * array, each with the guid, pubDate, title and link fields in that order. All parsing happens in
 * the constructor. An empty array raises EmptyPlistException, so a built model always has at least
 * one row, and getProfiles returns that live list.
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

/**
 * Model class for profile data structure.
 * 
 */
public class ProfilesDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ProfilesDataModel.class.getName();
	public static final String PROFILES = "profiles";
	public static final String GUID = "guid";
	public static final String PUB_DATE = "pubDate";
	public static final String TITLE = "title";
	public static final String LINK = "link";

	private static final String[] keys = {GUID, PUB_DATE, TITLE, LINK};
	
	/**
	 * This field has no initializer; it is set only in the constructor's non-empty branch, which
	 * is the only path that finishes without an exception.
	 */
	private ArrayList<DataRow> items;
	
	public ProfilesDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);
		Vector<PlistProperties> plists = (Vector<PlistProperties>) plistBase.getProperty(PROFILES);

		if(plists.size() > 0) {
			this.items = new ArrayList<DataRow>();
			for(int i = 0; i < plists.size(); i++) {
				DataRow dr = new DataRow();
				dr.values = new String[keys.length];
				dr.keys = new String[keys.length];
				
				for(int m = 0; m < keys.length; m++) {
					try {
						// The key is stored after the value, so a field that fails to read leaves
						// its key slot null as well.
						dr.values[m] = (String) plists.get(i).getProperty(keys[m]);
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
	
	public ArrayList<DataRow> getProfiles() {
		return this.items;
	}
	
}
