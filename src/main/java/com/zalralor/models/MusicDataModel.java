/*
 * Reads a property list from a URL into a list of track DataRows plus an optional header string.
 * It offers filtered views over those tracks: lookup by guid, tracks marked for autoplay, the
 * album names, and the tracks of one album. The localized all_tracks string is read from the
 * Context before parsing and serves as a pseudo album standing for every track. An empty "tracks"
 * array throws EmptyPlistException.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.app_854.R;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class MusicDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = MusicDataModel.class.getName();
    public static final String HEADER = "header";
    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String AUTOPLAY = "autoplay";
    public static final String LYRICS = "lyrics";
    public static final String LIKES = "likes";
    public static final String LINK = "link";
    public static final String LABEL = "label";
    public static final String ALBUM = "album";
    public static final String DURATION = "duration";
    public static final String ARTIST = "artist";
    public static final String PLAYS = "plays";
    public static final String GUID = "guid";
    public static final String URL = "url";
    public static final String FULL_SIZE = "fullsize";
    public static final String THUMBNAIL = "thumbnail";
    public static final String TRACKS = "tracks";
    public static final String AMAZON_URL = "amazon_url";
    public static final String SEVEN_DIGITAL_URL = "7digital_url";
    public static final String STREAMFORMAT = "streamformat";
    
    /**
     * Per-track fields in DataRow order; HEADER and TRACKS are top-level keys and are not read per
     * track.
     */
    private String[] keys = {TITLE, NAME, DESCRIPTION, AUTOPLAY, LYRICS, LIKES, LINK, LABEL, ALBUM, DURATION, ARTIST, PLAYS, GUID, URL, FULL_SIZE, THUMBNAIL, AMAZON_URL, SEVEN_DIGITAL_URL, STREAMFORMAT};

    private ArrayList<DataRow> items = new  ArrayList<DataRow>();
    
    private String header;
    
    /**
     * Label of the pseudo album, set first in the constructor so that getAlbums and
     * getItemsByAlbum can compare against it.
     */
    private String ALL_ALBUMS;
    
    public MusicDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        ALL_ALBUMS = context.getString(R.string.all_tracks);
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(url, context);
        
        // The header is optional: any exception while reading or casting it leaves header null,
        // and parsing goes on.
        try{
            header = (String) props.getProperty(HEADER);
        } catch (Exception e){ }
        
        Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(TRACKS);
        
        if (dicts.size() > 0) {
            // Replaces the initial empty list; this is reached only for a non-empty array.
            items = new ArrayList<DataRow>();
            for (int i = 0; i < dicts.size(); i++) {
                DataRow data = new DataRow();
                data.values = new String[keys.length];
                data.keys = new String[keys.length];
                for (int m = 0; m < keys.length; m++) {
                    try {
                        data.values[m] = (String) dicts.get(i).getProperty(keys[m]);
                        data.keys[m] = keys[m];
                    } catch (PlistReaderException e) {}
                }
                items.add(data);
            }
        } else {
            throw new EmptyPlistException();
        }
    }

    public ArrayList<DataRow> getData() {
        return items;
    }
    
    /**
     * Returns the first row whose guid equals the argument, or null when none does.
     */
    public DataRow getData(String guid) {
        DataRow data = null;
        
        for (DataRow item: items){
            if (item.getValue(GUID) != null && item.getValue(GUID).equals(guid)){
                data = item;
                break;
            }
        }
        return data;
    }
    
    /**
     * Keeps rows whose autoplay value parses to 1, so "1" and "01" qualify. A missing, blank or
     * non-numeric value makes parseInt throw NumberFormatException, and that row is skipped.
     */
    public ArrayList<DataRow> getStartUpMusic() {
        ArrayList<DataRow> result = new ArrayList<DataRow>();
        for (DataRow item: items){
            try {
                if (Integer.parseInt(item.getValue(AUTOPLAY)) == 1) {
                    result.add(item);
                }
            } catch (NumberFormatException ignored){}
        }
        return result;
    }
    
    /**
     * Returns the pseudo album label followed by each distinct non-blank album in track order:
     * albums null, "X", "  ", "Y", "X" give [label, X, Y]. With no such album the list is empty
     * and has no label. The blank check uses the trimmed value and the duplicate check the raw
     * one.
     */
    public ArrayList<String> getAlbums() {
        ArrayList<String> result = new ArrayList<String>();

        for (DataRow item : items) {
            if (item.getValue(ALBUM) != null && item.getValue(ALBUM).trim().length() > 0 && !result.contains(item.getValue(ALBUM))) {
                if (!result.contains(ALL_ALBUMS)){
                    result.add(ALL_ALBUMS);
                }
                result.add(item.getValue(ALBUM));
            }
        }
        return result;
    }
    
    public ArrayList<DataRow> getItemsByAlbum(String albumName){
        ArrayList<DataRow> result;
        
        // albumName must be non-null. The pseudo label returns the items field itself, so changes
        // to the result change this model; any other name gets a new filtered list, which is empty
        // when nothing matches.
        if (albumName.equals(ALL_ALBUMS)){
            result = items;
        } else {
            result = new ArrayList<DataRow>();
            for (DataRow item: items){
                if (item.getValue(ALBUM) != null){
                    if (item.getValue(ALBUM).equals(albumName)){
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }
    
    public String getHeader(){
        return header;
    }
}
