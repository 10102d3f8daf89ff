/*
 * Reads a property list from a URL and copies each dictionary of its "favorites" array, found with
 * getPropertyRecursive, into a DataRow holding the fields named in KEYS. Rows keep the array order
 * and are exposed through getItems, which returns the list itself. No empty check is made, so an
 * empty array leaves items empty instead of throwing.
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
import java.util.Vector;

import org.xml.sax.SAXException;

public class FavoritesDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String FAVORITES = "favorites";
    public static final String TYPE = "type";
    public static final String CONTROLLER = "controller";
    public static final String BODY = "body";
    public static final String CREATED = "created";
    public static final String ID = "id";
    public static final String CONTENT_GUID = "content_guid";
    public static final String IMGURL = "imgurl";
    
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_VIDEOS = "videos";
    public static final String TYPE_PHOTOS = "photos";
    public static final String TYPE_ITEMS = "items";
    public static final String TYPE_DISC = "albums";
    public static final String TYPE_SHOWS = "shows";
    public static final String TYPE_SHOW_PHOTOS = "showphotos";
    public static final String TYPE_FANWALL = "fanwall";
    public static final String TYPE_COMMENTS = "comments";
    public static final String TYPE_NEWS = "news";
    
    public static final String TAG = FavoritesDataModel.class.getName();
    /**
     * Each DataRow's keys and values arrays use this same index order, so index 2 is always
     * CREATED.
     */
    public static final String[] KEYS = { CONTENT_GUID, ID, CREATED, CONTROLLER, TYPE, IMGURL, BODY};
    
    private ArrayList<DataRow> items = new ArrayList<DataRow>();
    
    public FavoritesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties properties = reader.parse(url, context);
        
        // A ClassCastException stops the whole loop, whether the favorites value is not a Vector
        // or an entry or field has another type; rows added before it stay in items.
        try {
            Vector<PlistProperties> dicts = (Vector<PlistProperties>) properties.getPropertyRecursive(FAVORITES);
            
            for(int i = 0; i < dicts.size(); i++){
                
                DataRow data = new DataRow();
                data.values = new String[KEYS.length];
                data.keys = new String[KEYS.length];
                
                for (int m = 0; m < KEYS.length; m++) {
                    try {
                        data.values[m] = (String) dicts.get(i).getProperty(KEYS[m]);
                        // keys[m] is set only after values[m] was read, so a lookup that throws
                        // PlistReaderException leaves both slots null at that index.
                        data.keys[m] = KEYS[m];
                    } catch (PlistReaderException ignored) { }
                }
                
                items.add(data);
            
            }
        } catch (ClassCastException ignored) { }
    }

    public ArrayList<DataRow> getItems() {
        return items;
    }
    
}
