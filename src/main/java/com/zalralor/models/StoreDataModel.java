/*
 * Parses a property-list document and keeps one string, the value of its top-level link key, which
 * getLink returns. Any parse, lookup or cast failure propagates out of the constructor, so a model
 * is built only when that read completes.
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

/**
 * Model class for store data structure.
 * 
 */
public class StoreDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreDataModel.class.getName();
	public static final String LINK = "link";

	private String storeLink;

	public StoreDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);
		
		this.storeLink = (String) plistBase.getProperty(LINK);
	}
	
	public String getLink() {
		return this.storeLink;
	}

}
