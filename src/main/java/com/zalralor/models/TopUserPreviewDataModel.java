/*
 * Loads a single user record from the plist at a URL. The constructor parses the document, finds
 * the "user" dictionary anywhere within it, and copies the eleven listed fields into one DataRow,
 * which getItem returns. Fields absent from the dictionary leave their slots empty rather than
 * failing the load.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;

import org.xml.sax.SAXException;

public class TopUserPreviewDataModel implements Serializable {

	public static final String TAG = TopUserPreviewDataModel.class.getName();
	public static final String USER = "user";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String ID = "id";
	public static final String GUID = "guid";
	public static final String TOTAL = "total";
	public static final String CREATED = "created";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String TOTAL_LIKES = "total_likes";
	public static final String TOTAL_SHARED = "total_shared";
	public static final String TOTAL_FANWALL = "total_fanwall";
	public static final String RANK = "rank";
	
	/**
	 * Sets both the fields read and their slot order in the DataRow.
	 */
	private static final String[] KEYS = {NICKNAME, PROFILE_IMAGE, ID, GUID, TOTAL, CREATED, TOTAL_COMMENTS, TOTAL_LIKES, TOTAL_SHARED, TOTAL_FANWALL, RANK};
	
	private static final long serialVersionUID = 1L;
	private DataRow data = new DataRow();
		
	public TopUserPreviewDataModel(String url, Context context) 
			throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		// A missing "user" entry makes getPropertyRecursive throw a PlistReaderException out of
		// the constructor.
		PlistProperties dicts = (PlistProperties) reader.parse(url, context).getPropertyRecursive(USER);

		data.values = new String[KEYS.length];
		data.keys = new String[KEYS.length];
		for (int m = 0; m < KEYS.length; m++) {
			try {
				// A value that is present but not a String throws ClassCastException, which this
				// catch does not cover, so it aborts the constructor.
				data.values[m] = (String) dicts.getProperty(KEYS[m]);
				// The key is stored only when the read succeeds, so a missing field leaves both
				// its key and its value null at that index.
				data.keys[m] = KEYS[m];
			} catch (PlistReaderException e) {
				// item not present in the xml
			}
			
		}
	}
			
	public DataRow getItem() {
		return this.data;
	}
	

}
