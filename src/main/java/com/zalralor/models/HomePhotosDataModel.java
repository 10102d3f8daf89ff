/*
 * Reads a property list from a URL and turns each dictionary of its "homephotos" array, located
 * with getPropertyRecursive, into a DataRow with guid, pubDate, title, img and url. getPhotos
 * returns the list in array order, and an empty array makes the constructor throw
 * EmptyPlistException.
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

public class HomePhotosDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = HomePhotosDataModel.class.getName();
    public static final String HOME_PHOTOS = "homephotos";
    public static final String TITLE = "title";
    public static final String GUID = "guid";
    public static final String PUB_DATE = "pubDate";
    public static final String IMG = "img";
    public static final String URL = "url";
    
    private static final String[] keys = {GUID, PUB_DATE, TITLE, IMG, URL};

    /**
     * Created only once the array is known to be non-empty; because the empty case throws, a
     * constructed object always has a non-null list.
     */
    private ArrayList<DataRow> items;
    
    
    public HomePhotosDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(url, context);
        
        Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getPropertyRecursive(HOME_PHOTOS);
        
        if (dicts.size() > 0) {
            
            items = new ArrayList<DataRow>();
            
            for (int i = 0; i < dicts.size(); i++) {
                DataRow data = new DataRow();
                data.values = new String[keys.length];
                data.keys = new String[keys.length];
                for (int m = 0; m < keys.length; m++) {
                    try {
                        data.values[m] = (String) dicts.get(i).getProperty(keys[m]);
                        // The key name is written only after its value was read, so a failed
                        // lookup leaves both slots null.
                        data.keys[m] = keys[m];
                    } catch (PlistReaderException e) {}
                }
                items.add(data);
            }
        } else {
            throw new EmptyPlistException();
        }
    }

    public ArrayList<DataRow> getPhotos() {
        return items;
    }
}
