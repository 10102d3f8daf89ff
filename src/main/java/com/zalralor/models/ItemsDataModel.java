/*
 * Reads a property list from a URL and turns each dictionary of its "items" array into a DataRow.
 * An "extras" array inside an item is split out into lists of id/title maps, keyed by that item's
 * id. After construction the other methods only read the items list. They look rows up by guid,
 * list the distinct grouping values, and convert between an item's list position and its group's
 * position in getGroups order. An empty "items" array throws EmptyPlistException.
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
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

public class ItemsDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = ItemsDataModel.class.getName();
    public static final String ITEMS = "items";
    public static final String ID = "id";
    public static final String ENTITY_ID = "entity_id";
    public static final String TYPE_ID = "type_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMG = "img";
    public static final String CREATED = "created";
    public static final String MODIFIED = "modified";
    public static final String SUBTEXT = "subtext";
    public static final String URL = "url";
    public static final String SORTORDER = "sortorder";
    public static final String GUID = "guid";
    public static final String LIKES = "likes";
    public static final String EXTRAS = "extras";
    public static final String GROUPING = "grouping";
    
    public static final String EXTR_ID = "id";
    public static final String EXTR_TITLE = "title";
    
    private static final String[] keys = {ID, ENTITY_ID, TYPE_ID, TITLE, DESCRIPTION, IMG, CREATED, MODIFIED, SUBTEXT, URL, SORTORDER, GUID, LIKES, EXTRAS, GROUPING};
    /**
     * Each extra keeps only its id and title; any other field of an extra is dropped.
     */
    private static final String[] extraKeys = {EXTR_ID, EXTR_TITLE}; 
    private ArrayList<DataRow> items = new  ArrayList<DataRow>();
    /**
     * Extras lists are keyed by the owning item's id; a repeated id keeps only the later item's
     * list.
     */
    private Hashtable<String, ArrayList<Hashtable<String, String>>> extras = new Hashtable<String, ArrayList<Hashtable<String, String>>>();
    
    public ItemsDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(url, context);
        
        Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(ITEMS);
        
        if (dicts.size() > 0){
            
            for (int i = 0; i < dicts.size(); i++) {
                DataRow data = new DataRow();
                data.values = new String[keys.length];
                data.keys = new String[keys.length];
                for (int k = 0; k < keys.length; k++) {
                    try {
                        
                        // Vector values never reach the DataRow, so the EXTRAS slot stays null in
                        // both arrays; only a Vector under EXTRAS is kept, in the extras table.
                        if (dicts.get(i).getProperty(keys[k]) instanceof Vector){
                            if (keys[k].equals(EXTRAS)){
                                Vector extr = (Vector) dicts.get(i).getProperty(keys[k]);
                                String id = (String) dicts.get(i).getProperty(ID);
                                
                                ArrayList<Hashtable<String, String>> itemExtras = new ArrayList<Hashtable<String,String>>();
                                for (int n = 0; n < extr.size(); n++){
                                    Hashtable<String, String> h = new Hashtable<String, String>();
                                    
                                    for (String key: extraKeys){
                                        try {
                                            PlistProperties pp = (PlistProperties) extr.get(n);
                                            // As in ExtrasDataModel, a missing id or title is left
                                            // out of the extra's map.
                                            h.put(key, (String) pp.getProperty(key));
                                        } catch (PlistReaderException ignored){ }
                                    }
                                    itemExtras.add(h);
                                }
                                extras.put(id, itemExtras);
                            }
                              
                            continue;
                        }
                        data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
                        data.keys[k] = keys[k];
                    } catch (PlistReaderException e) {}
                }
                // Every dictionary yields a row, so items index i matches dictionary i even when
                // fields failed.
                items.add(data);
            }
        } else {
            throw new EmptyPlistException();
        }
    }

    public ArrayList<DataRow> getItems() {
        return items;
    }

    /**
     * Matches on the guid field, not id, and returns the first matching row, or null when none
     * matches.
     */
    public DataRow getItem(String id){
        DataRow item = null;
        
        for (DataRow i: items){
            if (i.getValue(GUID) != null && i.getValue(GUID).equals(id)){
                item = i;
                break;
            }
        }
        
        return item;
    }
    
    /**
     * Distinct non-null grouping values in order of first appearance: groupings null, "A", "B",
     * "A" give [A, B]. The list is rebuilt by a linear scan on every call.
     */
    public ArrayList<String> getGroups() {
        ArrayList<String> result = new ArrayList<String>();

        for (DataRow item : items) {
            if (item.getValue(GROUPING) != null && !result.contains(item.getValue(GROUPING))) {
                result.add(item.getValue(GROUPING));
            }
        }
        return result;
    }
    
    /**
     * Index of the first row whose grouping equals group. With the groupings above, "B" gives 2,
     * and a group no row has gives items.size(), here 4.
     */
    public int getFirstItemPositionForGroup(String group){
        int counter = 0;
        for (DataRow d: items){
            if (d.getValue(GROUPING) != null){
                if (d.getValue(GROUPING).equals(group)){
                    break;
                }
            }
            counter++;
        }
        return counter;
    }
    
    /**
     * Position of the item's grouping within getGroups. An item without a grouping matches nothing
     * and gets groups.size(), and an itemPosition outside items throws IndexOutOfBoundsException.
     */
    public int getGroupPositionForItem(int itemPosition){
        String group = items.get(itemPosition).getValue(GROUPING);
        ArrayList<String> groups = getGroups();
        
        int counter = 0;
        for (String g: groups){
            if (g.equals(group)){
                break;
            }
            counter++;
        }
        return counter;
    }
    
    public Hashtable<String, ArrayList<Hashtable<String, String>>> getExtras(){
        return extras;
    }

}
