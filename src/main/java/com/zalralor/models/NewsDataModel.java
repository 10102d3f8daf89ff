/*
 * Reads a property list from a URL holding typed news rows plus some top-level values: per-type
 * counters, a featured image URL and a "news" array. Each entry becomes a DataRow, and the
 * constructor then counts the rows that are official tweets. Later calls filter rows by type and
 * cache the result per type. getTwitterNewsSubtype reads the twitter cache, so the twitter list
 * must be built before a subtype is read. An empty news array gives an empty list instead of an
 * exception.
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

public class NewsDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TAG = NewsDataModel.class.getName();
    public static final String KEY_NEWS = "news";
    public static final String KEY_ID = "id";
    public static final String KEY_GUID = "guid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ENTITY_ID = "entity_id";
    public static final String KEY_FULLSIZE = "fullsize";
    public static final String KEY_FULLPOST = "fullpost";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_TOTAL_COMMENTS = "total_comments";
    public static final String KEY_PUB_DATE = "pub_date";
    public static final String KEY_TIMEAGO = "timeago";
     
    public static final String KEY_O_CNT = "o_cnt";
    public static final String KEY_T_CNT = "t_cnt";
    public static final String KEY_B_CNT = "b_cnt";
    public static final String KEY_R_CNT = "r_cnt";
    
    public static final String KEY_TYPE = "type";
    public static final String KEY_TWITTER_TYPE = "twitter_type";
    public static final String TYPE_OFFICIAL = "official";
    /**
     * This has the same value as TYPE_OFFICIAL, so getCount's first branch answers "official".
     */
    public static final String TYPE_TWITTER_OFFICIAL = "official";
    public static final String TYPE_BUZZ = "buzz";
    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_REPLY = "mentions";
    
    public static final String TYPE_REPLY_VALUE = "reply";
    
    public static final String FEATURED_IMAGE = "featured_image";
    
    /**
     * Per-row fields; the counter keys and FEATURED_IMAGE are read once from the top level, not
     * per row.
     */
    private String[] keys = {KEY_ID, KEY_GUID, KEY_PUB_DATE, KEY_TITLE, KEY_TYPE, KEY_TWITTER_TYPE, KEY_ENTITY_ID, KEY_THUMBNAIL, KEY_FULLSIZE, KEY_TOTAL_COMMENTS, KEY_FULLPOST, KEY_DESCRIPTION, KEY_TIMEAGO};

    private ArrayList<DataRow> items = new  ArrayList<DataRow>();
    
    /**
     * Caches filled lazily by getNewsTypeFromData; each stays empty until that method runs for its
     * type and finds matching rows.
     */
    private ArrayList<DataRow> officialNews = new ArrayList<DataRow>();
    private ArrayList<DataRow> twitterNews = new ArrayList<DataRow>();
    private ArrayList<DataRow> buzzNews = new ArrayList<DataRow>();
    
    private String featuredImageUrl = null;
    
    private int officialCount = 0;
    private int twitterCount = 0;
    /**
     * Derived in the constructor from the rows, not read from the plist like the other counters.
     */
    private int twitterOfficialCount = 0;
    private int replyCount = 0;
    private int bCount = 0;
    
    public NewsDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException{
        
        AbstractReader reader = PlistFactory.createReader();
        PlistProperties props = reader.parse(url, context);
        
        // The four counters share one try, so the first failure stops the rest. If t_cnt does not
        // parse, twitterCount, replyCount and bCount stay 0, while officialCount keeps its parsed
        // value.
        try {
            officialCount = Integer.parseInt((String) props.getProperty(KEY_O_CNT));
            twitterCount = Integer.parseInt((String) props.getProperty(KEY_T_CNT));
            replyCount = Integer.parseInt((String) props.getProperty(KEY_R_CNT));
            bCount = Integer.parseInt((String) props.getProperty(KEY_B_CNT));
        } catch (Exception ignored){}
        
        try {
            featuredImageUrl = (String) props.getProperty(FEATURED_IMAGE);
        } catch (Exception ignored){}
        
        Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(KEY_NEWS);
        
            // Runs for any array size, including zero, where the loop just adds nothing.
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
        
        // Counts rows whose type is "twitter" and whose twitter_type is "official"; a row missing
        // either value is not counted.
        for (DataRow item: items){
            try {
                if (item.getValue(KEY_TYPE) != null && item.getValue(KEY_TWITTER_TYPE) != null){
                    if (item.getValue(KEY_TYPE).equals(TYPE_TWITTER) && item.getValue(KEY_TWITTER_TYPE).equals(TYPE_TWITTER_OFFICIAL)){
                        twitterOfficialCount++;
                    }
                }
            } catch (Exception ignored){}
        }
    }
    
    public ArrayList<DataRow> getData(){
        return items;
    }
    
    public DataRow getData(String guid){
        DataRow out = null;
        for (DataRow item: items){
            if (item.getValue(KEY_GUID) != null && item.getValue(KEY_GUID).equals(guid)){
                out = item;
                break;
            }
        }
        return out;
    }
    
    public int getOfficialCount(){
        return officialCount;
    }
    
    public int getTwitterCount(){
        return twitterCount;
    }
    
    public int getReplyCount(){
        return replyCount;
    }
    
    public int getBuzzCount(){
        return bCount;
    }
    
    public int getTwitterOfficialCount(){
        return twitterOfficialCount;
    }
    
    public ArrayList<DataRow> getNewsType(String type){
        
        return getNewsTypeFromData(type, items);
    }
    
    /**
     * Returns the cached list for twitter, official or buzz, and builds it from fromData only
     * while that cache is empty. Once a non-empty list is cached, fromData is ignored. An empty
     * result is rebuilt on the next call, and any other type yields null.
     */
    public ArrayList<DataRow> getNewsTypeFromData(String type, ArrayList<DataRow> fromData){
        ArrayList<DataRow> out = null;
        
        if (type.equals(TYPE_TWITTER)){
            if (twitterNews.size() == 0){
                twitterNews = parseData(type, fromData);
            }
            out = twitterNews;
        } else if (type.equals(TYPE_OFFICIAL)){
            if (officialNews.size() == 0){
                officialNews = parseData(type, fromData);
            }
            out = officialNews;
        } else if (type.equals(TYPE_BUZZ)){
            if (buzzNews.size() == 0){
                buzzNews = parseData(type, fromData);
            }
            out = buzzNews;
        }
        
        return out;
    }
    
    /**
     * Filters the cached twitterNews list, not items, by twitter_type; before the twitter list is
     * built, the result is empty.
     */
    public ArrayList<DataRow> getTwitterNewsSubtype(String type){
        ArrayList<DataRow> out = new ArrayList<DataRow>();
        for (DataRow item: twitterNews){
            if (type.equals(item.getValue(KEY_TWITTER_TYPE))){
                out.add(item);
            }
        }
        return out;
    }
    
    /**
     * Keeps rows whose type equals key exactly; rows without a type are left out.
     */
    private ArrayList<DataRow> parseData(String key, ArrayList<DataRow> fromData){
        ArrayList<DataRow> out = new ArrayList<DataRow>();
        for (DataRow item: fromData){
            if (item.getValue(KEY_TYPE) != null){
                if (item.getValue(KEY_TYPE).equals(key)){
                    out.add(item);
                }
            }
        }
        return out;
    }
    
    public int getTwitterReplyCount(){
        
        // The inner getNewsType call fills the twitter cache from items, and the outer call then
        // returns that cache, so the filter below sees every tweet.
        getNewsTypeFromData(TYPE_TWITTER, getNewsType(TYPE_TWITTER));
        // Counts tweets whose twitter_type is "reply" (TYPE_REPLY_VALUE), which differs from
        // TYPE_REPLY's "mentions".
        ArrayList<DataRow> rows = getTwitterNewsSubtype(TYPE_REPLY_VALUE);
        return rows.size();
        
    }
    
    public int getCount(String type){
        // Because TYPE_TWITTER_OFFICIAL equals TYPE_OFFICIAL, "official" matches the first branch and
        // returns officialCount. "twitter" returns the tweet count; a type that matches no branch
        // returns officialCount.
        return type.equals(TYPE_TWITTER_OFFICIAL)
                ? getOfficialCount()
                : type.equals(TYPE_BUZZ)
                ? getBuzzCount()
                : type.equals(TYPE_REPLY)
                ? getReplyCount()
                : type.equals(TYPE_TWITTER)
                ? getTwitterCount()
                : getOfficialCount();
    }
    
    public String getFeaturedImageUrl(){
        return featuredImageUrl;
    }
    
}
