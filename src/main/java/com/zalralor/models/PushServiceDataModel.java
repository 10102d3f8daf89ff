/*
 * Reads two strings from a property-list document: the now timestamp and the message. Each is
 * looked up recursively, so it may sit at any depth. Both are read once in the constructor, and
 * any lookup or cast failure propagates to the caller.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Model class for push service data structure.
 * 
 */
public class PushServiceDataModel {

	public static final String TAG = PushServiceDataModel.class.getName();
	public static final String NOW = "now";
	public static final String MESSAGSE = "message";

	private String timestamp;
	private String message;
	
	public PushServiceDataModel(String plistUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties plistBase = reader.parse(plistUrl, context);
		timestamp = (String) plistBase.getPropertyRecursive(NOW);
		message = (String) plistBase.getPropertyRecursive(MESSAGSE);		

	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getMessage() {
		return message;
	}
	
}
