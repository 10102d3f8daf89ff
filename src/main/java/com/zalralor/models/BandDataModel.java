/*
 * Reads the "app" dictionary from the parsed plist into a single DataRow whose slots follow the
 * order of keys, and getBandInfo returns that row.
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

public class BandDataModel implements Serializable {

	public static final String TAG = BandDataModel.class.getName();
	
	private static final long serialVersionUID = 1L;
	
	public static final String APP = "app";
	public static final String TITLE = "title";
	public static final String COPYRIGHT = "copyright";
	public static final String GUID = "guid";
	public static final String APPLINK = "applink";
	public static final String ICON_IMG = "icon_img";
	public static final String BIO_IMG = "bio_img";
	public static final String MORE_IMG = "more_img";
	public static final String MUSICHEADER_IMG = "musicheader_img";
	public static final String WALL_IMG = "wall_img";
	public static final String BIO = "bio";
	
	/**
	 * Slot m of the band row corresponds to keys[m]; reordering this array reorders the row.
	 */
	public static final String[] keys = { TITLE, COPYRIGHT, GUID, APPLINK, ICON_IMG, BIO_IMG, MORE_IMG, MUSICHEADER_IMG, WALL_IMG, BIO };
				
	private DataRow data;	
	
	public BandDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, ctx);		
		PlistProperties dict = (PlistProperties) root.getProperty(APP);
		data = new DataRow();
		data.values = new String[keys.length];
		data.keys = new String[keys.length];
		for (int m=0; m<keys.length; m++) {	
			try {
				data.values[m] = (String) dict.getProperty(keys[m]);
				// The key is set only after the value lookup succeeds, so a missing field leaves
				// both slots null. getValue for that name then returns null, because getIndex
				// skips null keys and reports -1.
				data.keys[m] = keys[m];				 
			} catch (PlistReaderException e) {
				// missing keys are left empty
			}
		}
	}
	
	public DataRow getBandInfo() {
		return data;
	}
	
}
