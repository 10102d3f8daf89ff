/*
 * Reads a property list from a URL, using the reader PlistFactory supplies, and turns its "extras"
 * array into string maps. The constructor does all the work. Each dictionary in the array becomes
 * one Hashtable in getExtra, in array order. A "children" array inside a dictionary becomes a list
 * of child maps, stored in getChildren under that dictionary's id. Both getters return the fields
 * themselves, so callers share them with this object, and an empty "extras" array makes the
 * constructor throw EmptyPlistException.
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

public class ExtrasDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = ExtrasDataModel.class.getName();
    public static final String EXTRAS = "extras";
    public static final String ID = "id"; 
    public static final String ENTITY_ID = "entity_id"; 
    public static final String PARENT_ID = "parent_id"; 
    public static final String BG_IMG = "bg_img"; 
    public static final String HEADER_IMG = "header_img"; 
    public static final String BODY = "body"; 
    public static final String CREATED = "created"; 
    public static final String MODIFIED = "modified"; 
    public static final String HIDDEN = "hidden"; 
    public static final String EXTRAS_SECTION_ID = "extras_section_id"; 
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String SORTORDER = "sortorder";
    public static final String CHILDREN = "children";
        
    /**
     * Fixed order of keys read from each dictionary and from each child; a key outside this list
     * is never copied.
     */
    private static final String[] keys = {ID, ENTITY_ID, PARENT_ID, BG_IMG, HEADER_IMG, BODY, CREATED, MODIFIED, HIDDEN, EXTRAS_SECTION_ID, TITLE, URL, SORTORDER, CHILDREN};

    private ArrayList<Hashtable<String, String>> extra = new  ArrayList<Hashtable<String, String>>();
    
    /**
     * Child lists are keyed by the parent dictionary's id value; two parents with the same id keep
     * only the later one's children, since Hashtable.put replaces the earlier entry.
     */
    private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren = new Hashtable<String, ArrayList<Hashtable<String,String>>>();
    
    
    public ExtrasDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(url, context);
        
        Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(EXTRAS);
        
        if (dicts.size() > 0){
            
            for (int i = 0; i < dicts.size(); i++) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                for (int k = 0; k < keys.length; k++) {
                    try {
                        
                        // A Vector value is never stored in data: for CHILDREN it is expanded into
                        // extraChildren, and for any other key the continue below skips it.
                        if (dicts.get(i).getProperty(keys[k]) instanceof Vector){
                            if (keys[k].equals(CHILDREN)){
                                Vector extr = (Vector) dicts.get(i).getProperty(keys[k]);
                                String id = (String) dicts.get(i).getProperty(ID);
                                
                                ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String,String>>();
                                for (int n = 0; n < extr.size(); n++){
                                    Hashtable<String, String> h = new Hashtable<String, String>();
                                    
                                    // Each child is read with the full keys list, so a child map
                                    // can carry the same fields as a top-level entry.
                                    for (String key: keys){
                                        try {
                                            PlistProperties pp = (PlistProperties) extr.get(n);
                                            h.put(key, (String) pp.getProperty(key));
                                        } catch (PlistReaderException ignored){ }
                                           
                                    }
                                    items.add(h);
                                }
                                extraChildren.put(id, items);
                            }
                              
                            continue;
                        }
                        // Plain values are stored as strings; a lookup that throws
                        // PlistReaderException is caught and just leaves that key out of the map.
                        data.put(keys[k], (String) dicts.get(i).getProperty(keys[k]));
                        
                    } catch (PlistReaderException e) {}
                }
                // Added even when every lookup failed, so getExtra holds exactly one map per
                // dictionary, at the same index.
                extra.add(data);
            }
        } else {
            throw new EmptyPlistException();
        }
    }

    public ArrayList<Hashtable<String, String>> getExtra() {
        return extra;
    }

    public Hashtable<String, ArrayList<Hashtable<String, String>>> getChildren() {
        return extraChildren;
    }
    
    
    
}
