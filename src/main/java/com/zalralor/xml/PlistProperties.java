/*
 * Stores one dict as a Hashtable for lookup and a Vector of its keys in first-insertion order.
 * Both getters throw PlistReaderException instead of returning null. The recursive lookup searches
 * nested dicts depth first, following that key order.
 */
package com.zalralor.xml;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One plist dict. Values are PlistProperties (dict), Vector (array) or String (any scalar).
 */
public class PlistProperties {

	private Vector<String> keys = new Vector<String>();
	private Hashtable<String, Object> properties = new Hashtable<String, Object>();

	void setProperty(String key, Object value) {
		// A repeated key replaces its value but keeps its first position in keys.
		if (!properties.containsKey(key)) {
			keys.add(key);
		}
		// Hashtable rejects a null key or value with a NullPointerException.
		properties.put(key, value);
	}

	public Object getProperty(String key) throws PlistReaderException {
		Object value = properties.get(key);
		if (value == null) {
			throw new PlistReaderException("No such key: " + key);
		}
		return value;
	}

	public Object getPropertyRecursive(String key) throws PlistReaderException {
		Object value = findProperty(key);
		if (value == null) {
			throw new PlistReaderException("No such key: " + key);
		}
		return value;
	}

	public Vector<String> getKeys() {
		return keys;
	}

	/**
	 * Checks this dict first, then each child dict in key order, and stops at the first match.
	 * Arrays are not searched, so a key inside a dict held in an array is not found.
	 */
	private Object findProperty(String key) {
		Object value = properties.get(key);
		for (int i = 0; value == null && i < keys.size(); i++) {
			Object child = properties.get(keys.get(i));
			if (child instanceof PlistProperties) {
				value = ((PlistProperties) child).findProperty(key);
			}
		}
		return value;
	}
}
