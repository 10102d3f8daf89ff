/*
 * Builds two lists from one parsed plist: the dictionaries under "categories" and those under
 * "featured". Each dictionary becomes a DataRow in the order of CAT_KEYS or FTRD_KEYS. The
 * no-argument getters return these lists as they are. The parentId overloads filter them by
 * comparing ids as integers, and getCategories(parentId) puts a synthetic "All" row first, so its
 * result is never empty.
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
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.SAXException;

public class CategoriesDataModel implements Serializable {

	public static final String TAG = CategoriesDataModel.class.getName();

	private static final long serialVersionUID = 1L;
	
	public static final String CATEGORIES = "categories";
	public static final String FEATURED = "featured";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String FEATURED_IMAGE = "featured_image";	
	public static final String URL = "url";
	
		
	public static final String TOTAL = "total";
	public static final String CHILDREN = "children";
	public static final String FEATURE = "feature";
	public static final String CREATED = "created";
	public static final String SECTION_ID = "section_id";
	public static final String PARENT_ID = "parent_id";
	public static final String ENTITY_ID = "entity_id";
	public static final String ROW_IMAGE = "row_image";
	
	public static final String FEATURE_MAIN = "main";
	public static final String FEATURE_BOTH = "both";
	public static final String FEATURE_SUB = "sub";

	/**
	 * Index positions matter: getCategories(String) writes into slots 0, 4 and 11, which are ID,
	 * NAME and CHILDREN here.
	 */
	private static final String[] CAT_KEYS = { ID, ENTITY_ID, SECTION_ID, PARENT_ID, NAME, ROW_IMAGE, FEATURED_IMAGE, URL, FEATURE, CREATED, TOTAL, CHILDREN };
	/**
	 * Same as CAT_KEYS without CHILDREN, so featured rows carry no children value.
	 */
	private static final String[] FTRD_KEYS = { ID, ENTITY_ID, SECTION_ID, PARENT_ID, NAME, ROW_IMAGE, FEATURED_IMAGE, URL, FEATURE, CREATED, TOTAL };

	private ArrayList<DataRow> categories;
	private ArrayList<DataRow> featured;
		
	
	public CategoriesDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		categories = new ArrayList<DataRow>();
		featured = new ArrayList<DataRow>();

		AbstractReader reader = PlistFactory.createReader();
		PlistProperties dict = reader.parse(url, ctx);		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) dict.getProperty(CATEGORIES);
		for (int i = 0; i < dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[CAT_KEYS.length];
			data.keys = new String[CAT_KEYS.length];
			for (int m=0; m<CAT_KEYS.length; m++) {	
				try {
					data.values[m] = (String) (dicts.get(i)).getProperty(CAT_KEYS[m]);
					// The key is set only after a value is found, so a missing field leaves a null
					// key and a null value in that slot.
					data.keys[m] = CAT_KEYS[m];
				} catch (PlistReaderException e) {
					// missing keys are left empty
				}
			}
			categories.add(data);
		}
		
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> featuredDicts = (Vector<PlistProperties>) dict.getProperty(FEATURED);
		for (int i = 0; i < featuredDicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[FTRD_KEYS.length];
			data.keys = new String[FTRD_KEYS.length];
			for (int m=0; m<FTRD_KEYS.length; m++) {	
				try {
					data.values[m] = (String) (featuredDicts.get(i)).getProperty(FTRD_KEYS[m]);
					data.keys[m] = FTRD_KEYS[m];
				} catch (PlistReaderException e) {
					// missing keys are left empty
				}
			}
			featured.add(data);
		}		
	}
	
	
	public ArrayList<DataRow> getCategories() {
		return categories;
	}
	
	
	public ArrayList<DataRow> getFeatured() {
		return featured;
	}
	
	/**
	 * Returns the "All" row followed by every category whose parent_id equals parentId
	 * numerically, in load order; for example, parentId "3" matches parent_id "03".
	 */
	public ArrayList<DataRow> getCategories(String parentId) {
		DataRow data;
		ArrayList<DataRow> items = new ArrayList<DataRow>();
		// leading "All" entry for the parent category
		data = new DataRow();
		// The row points at the static CAT_KEYS array itself, and the values it does not set stay
		// null.
		data.keys = CAT_KEYS;
		data.values = new String[CAT_KEYS.length];
		data.values[0] = parentId;
		data.values[4] = "All";
		data.values[11] = "0";
		items.add(data);

		
		Iterator<DataRow> itr = categories.iterator();
		while (itr.hasNext()) {
			data = itr.next();
			try {
				// A row whose parent_id is missing or not a number is skipped through the catch
				// below; if parentId itself is not a number, only the "All" row is returned.
				if (Integer.parseInt(data.getValue(PARENT_ID)) == Integer.parseInt(parentId)) items.add(data);
			} catch (Exception e) {
				
			}
		}
		return items;
	}

	/**
	 * With parentId "0", keeps every featured row whose feature is not "sub". Otherwise it keeps
	 * rows whose id equals parentId and whose feature is not "main", so a "both" row shows both at
	 * the top level and under its own id. These parseInt calls are not caught, so a non-numeric
	 * parentId or id throws NumberFormatException.
	 */
	public ArrayList<DataRow> getFeatured(String parentId) {
		DataRow data;
		ArrayList<DataRow> items = new ArrayList<DataRow>();
		Iterator<DataRow> itr = featured.iterator();
		while (itr.hasNext()) {
			data = itr.next();
			if (Integer.parseInt(parentId) == 0) {
				if (!data.getValue(FEATURE).equals(FEATURE_SUB)) items.add(data);
			}
			else {
				if (Integer.parseInt(data.getValue(ID)) == Integer.parseInt(parentId)) {
					if (!data.getValue(FEATURE).equals(FEATURE_MAIN)) items.add(data);
				}
			}
		}
		return items;		
	}
}
