package com.zalralor.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Row of data used to represent any generic item such
 * as News, Calendar, Videos, Venues... etc
 * 
 */
public class DataRow implements Serializable {
	
	public static final String TAG = DataRow.class.getName();
	
	/**
	 * keys and values are parallel arrays: the value for keys[i] is values[i].
	 */
	public String[] keys;
	
	public String[] values;
	
	private static final long serialVersionUID = 1L;

	public DataRow() {
		
	}


	/**
	 * Create a row from parallel lists of keys and values.
	 * 
	 * @param keys
	 * @param values
	 */
	public DataRow(ArrayList<String> keys, ArrayList<String> values) {

		// Arrays are sized from each list separately, so lists of different lengths give arrays of
		// different lengths.
		this.keys = new String[keys.size()];
		this.values = new String[values.size()];

		int counter = 0;
		for (String key : keys) {
			this.keys[counter] = key;
			counter ++;
		}
		
		counter = 0;
		for (String value : values) {
			this.values[counter] = value;
			counter ++;
		}

	}


	/**
	 * Returns null for an unknown key, since index -1 throws and is caught.
	 */
	public String getValue(String key) {
		String result = null;
		try {
			int index = getIndex(key);
			result = values[index];
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	public int getIndex(String key) {
		int result = -1;
		int counter = 0;

		for (String k : keys) {
			if (k != null) {
				// No early exit, so with duplicate keys the last match wins.
				if (k.equals(key)) result = counter;
			}
			counter ++;
		}
		
		return result;
	}


	public String[] getKeys() {
		return this.keys;
	}


	public String[] getValues() {
		return this.values;
	}

	
	@Override
	public String toString() {
		String result = "";
		for (int i=0; i < keys.length; i++) {
			result = result + keys[i] + ":" + values[i] + " ; "; 
		}
		return result;
	}
	
	/**
	 * Retrieve the values as an Array List
	 * 
	 * @return Array List
	 */
	public ArrayList<String> getArrayListValues() {
		
		ArrayList<String> result = new ArrayList<String>();
		
		for (String value : values) {
			result.add(value);
		}
		
		return result;
	}
	
	/**
	 * Retrieve the keys as an Array List
	 * 
	 * @return Array List
	 */
	public ArrayList<String> getArrayListKeys() {
		
		ArrayList<String> result = new ArrayList<String>();
		
		for (String key : keys) {
			result.add(key);
		}
		
		return result;
	}
	
	/**
	 * Makes an HashTable from a DataRow
	 * 
	 * @return Hash Table
	 */
	public Hashtable<String,String> getAsHashTable() {
		
		Hashtable<String,String> result = new Hashtable<String,String>();
		
		int index = 0;
		
		ArrayList<String> keys = getArrayListKeys();
		ArrayList<String> values = getArrayListValues();
		
		for (String key : keys) {
			// Null values are left out because Hashtable rejects null.
			if (values.get(index) != null) result.put(key, values.get(index));
			index++;
		}
		
		return result;	
		
	}
	
	
	public void makeDataRow(ArrayList<String> keys, ArrayList<String> values) {
		try {
			this.keys = new String[keys.size()];
			this.values = new String[values.size()];
			for (int i=0; i<keys.size(); i++) {
				this.keys[i] = keys.get(i);
				this.values[i] = values.get(i);
			}
		} catch (Exception e) {
			// mismatched lists leave the row partially filled
		}
	}
	
	/**
	 * Replace the data in this DataRow with the replacement dataRow
	 * @param replacement
	 */
	public void replaceAll(DataRow replacement) {
		for (int i = 0; i < replacement.keys.length; i++) { 
			// Assumes this row is at least as long as the replacement; longer rows keep their
			// trailing entries.
			keys[i] = replacement.keys[i];
			values[i] = replacement.values[i];
		}
	}

	/**
	 * Replace data in this DataRow 
	 * @param key The field to replace
	 * @param value New data
	 */
	public void replaceOne(String key, String value) {
		for (int i = 0; i < keys.length; i++) { 
			// Every slot holding the key is updated, not only the first.
			if (key.equals(keys[i])) values[i] = value;
		}
	}

}
