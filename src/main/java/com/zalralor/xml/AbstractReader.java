/*
 * Fetches a plist document as a string through HttpClient and passes its UTF-8 bytes to the
 * subclass's stream parser, which returns the root dict.
 */
package com.zalralor.xml;

import android.content.Context;

import com.zalralor.helpers.HttpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Reads an XML plist whose root is a dict.
 */
public abstract class AbstractReader {

	public PlistProperties parse(String url, Context ctx) throws PlistReaderException, IOException, SAXException {
		String xml = HttpClient.getInstance(ctx).makeHttpGetRequestGetString(url);
		// A failed fetch comes back as null and is turned into an IOException, so callers handle
		// network failure and parse failure through the declared exceptions.
		if (xml == null) {
			throw new IOException("Could not fetch " + url);
		}
		return parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	public abstract PlistProperties parse(InputStream in) throws PlistReaderException, IOException, SAXException;
}
