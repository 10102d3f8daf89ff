/*
 * Reads an app's configuration from a property-list stream: top-level values such as name, id,
 * artist, tier and two flags, three mailing-list switches, one launcher layout row and an ordered
 * list of tab rows. Each value or section is read inside its own try, so anything missing or
 * malformed falls back to a default and only creating the reader or parsing can throw. Color
 * entries are dictionaries of channel strings, packed into one integer string by getColor. The
 * section getters split the tabs into the first four plus a More entry, and the rest.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Model class for tabs configuration
 *
 */
public class TabsConfigurationDataModel {

    public static final String TAG = TabsConfigurationDataModel.class.getName();
    /**
     * These are the values getTier can return; the constructor only ever sets TIER_BASIC,
     * TIER_PLUS or TIER_PRO.
     */
    public static final int TIER_NO_DEBUG = -1;
    public static final int TIER_BASIC = 0;
    public static final int TIER_PLUS = 1;
    public static final int TIER_PRO = 2;

    //	app variables
    public static final String CF_BUNDLE_DISPLAY_NAME = "CFBundleDisplayName";
    public static final String K_BAND_ID = "kBandID";
    public static final String K_ARTIST_NAME = "kArtistName";
    public static final String TIER = "tier";
    public static final String USE_DYNAMIC_TABS = "useDynamicTabs";
    public static final String CLEAR_CACHES = "clearCaches";
    public static final String K_HAS_GENRE_LIST = "kHasGenreList";
    public static final String K_HAS_MOZES = "kHasMozes";
    public static final String K_HAS_RADIO_INPUT = "kHasRadioInput";
    //    more data
    public static final String K_APP_STORE_URL = "kAppStoreURL";
    public static final String K_URL = "kUrl";

    //	launcher data
    public static final String K_LAUNCHER_DATA = "kLauncherData";
    public static final String ROWS = "rows";
    public static final String COLUMNS = "columns";
    public static final String BUTTON_WIDTH = "button_width";
    public static final String BUTTON_HEIGHT = "button_height";
    public static final String BUTTON_MARGIN_X = "button_margin_x";
    public static final String BUTTON_MARGIN_Y = "button_margin_y";
    public static final String INSET_TOP = "inset_top";
    public static final String INSET_BOTTOM = "inset_bottom";
    public static final String ICON_TEXT = "icon_text";
    public static final String ICON_WIDTH = "icon_width";
    public static final String ICON_HEIGHT = "icon_height";
    public static final String FONT = "font";
    public static final String HEADER_IMAGE_SMALL = "header_image_small";
    public static final String HEADER_IMAGE_LARGE = "header_image_large";
    public static final String FOOTER_RGBA = "footer_rgba";
    public static final String GRID_BACK_RGBA = "grid_back_rgba";

    /**
     * LAUNCHER DATA section
     **/
    private static final String[] LAUNCHER_KEYS = {ROWS, COLUMNS, BUTTON_WIDTH, BUTTON_HEIGHT, BUTTON_MARGIN_X, BUTTON_MARGIN_Y,
            INSET_TOP, INSET_BOTTOM, ICON_TEXT, ICON_WIDTH, ICON_HEIGHT, FONT, HEADER_IMAGE_SMALL, HEADER_IMAGE_LARGE, FOOTER_RGBA, GRID_BACK_RGBA};

    //    tab data
    public static final String K_TAB_DATA = "kTabData";
    public static final String K_TAB_CONTROLLER = "kTabController";
    public static final String K_TAB_DISPLAY_NAME = "kTabDisplayName";
    public static final String TAB_ICON_IMAGE_URL = "icon_image_url";
    public static final String TAB_ICON_TEXT = "icon_text";
    public static final String TAB_CORNER_RADIUS = "corner_radius";
    public static final String TAB_BUTTON_IMAGE_URL = "button_image_url";
    public static final String TAB_ICON_TEXT_RGBA = "icon_text_rgba";
    public static final String TAB_ICON_SHADOW_RGBA = "icon_shadow_rgba";
    public static final String TAB_BUTTON_OVERLAY_RGBA = "button_overlay_rgba";
    public static final String CATEGORY_ID = "category_id";
    /**
     * TAB DATA section
     **/
    private static final String[] TAB_KEYS = {K_TAB_CONTROLLER, K_TAB_DISPLAY_NAME, TAB_ICON_IMAGE_URL, TAB_ICON_TEXT, TAB_CORNER_RADIUS, TAB_BUTTON_IMAGE_URL,
            TAB_ICON_TEXT_RGBA, TAB_ICON_SHADOW_RGBA, TAB_BUTTON_OVERLAY_RGBA, CATEGORY_ID, K_URL};
    public static final String RED = "red";
    public static final String GREEN = "green";
    public static final String BLUE = "blue";
    public static final String ALPHA = "alpha";
    /**
     * COLOR DATA section (for tab's rgb values, launcher's background and footer)
     **/
    private static final String[] COLOR_KEYS = {RED, GREEN, BLUE, ALPHA};
    /**
     * properties that could be found
     **/
    private String appName;
    private String appId;
    /**
     * Filled in place by the constructor. Its key and value arrays are assigned only if
     * kLauncherData is found and is a dictionary.
     */
    private DataRow launcherData;
    private ArrayList<DataRow> tabData;
    /**
     * Both flags stay false unless the matching top-level value is exactly the string 1.
     */
    private boolean useDynamicTabs = false;
    private boolean clearCaches = false;
    private String artistName;
    private int tier;
    /**
     * After construction this holds hasGenreList, hasMozes and hasRadioInput, each set to the
     * string true or false.
     */
    private Hashtable<String, String> mailingListConfig = new Hashtable<String, String>();

    public TabsConfigurationDataModel(Context context, InputStream data) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
        // Both containers are created before parsing, so the getters do not return null for them
        // even when the launcher or tab section is absent.
        this.launcherData = new DataRow();
        this.tabData = new ArrayList<DataRow>();

        AbstractReader reader = PlistFactory.createReader();
        // Unlike the other models, this one parses directly from the supplied stream rather than
        // from a URL.
        PlistProperties plistBase = reader.parse(data);

//		get app variables

        try {
            // A missing name or a non-string value lands in the catch, and the field stays null.
            // The artist and id reads below follow the same rule.
            this.appName = (String) plistBase.getProperty(CF_BUNDLE_DISPLAY_NAME);
        } catch (Exception e) {
//			leave appName null 
        }

        try {
            this.artistName = (String) plistBase.getProperty(K_ARTIST_NAME);
        } catch (Exception e) {
//			leave artistName null
        }

        try {
            this.appId = (String) plistBase.getProperty(K_BAND_ID);
        } catch (Exception e) {
//			leave appId null
        }

        try {
            // The match is exact and case-sensitive: pro gives TIER_PRO (2), plus gives TIER_PLUS
            // (1), and any other string gives TIER_BASIC (0). A missing or non-string value throws
            // into the catch, which also picks TIER_BASIC.
            String sTier = (String) plistBase.getProperty(TIER);
            if (sTier.equals("pro")) {
                this.tier = TIER_PRO;
            } else if (sTier.equals("plus")) {
                this.tier = TIER_PLUS;
            } else {
                this.tier = TIER_BASIC;
            }
        } catch (Exception e) {
            this.tier = TIER_BASIC;
        }

        try {
            String dt = ((String) plistBase.getProperty(USE_DYNAMIC_TABS));
            // Only the exact string 1 sets the flag; values such as true or yes leave it false.
            if (dt.equals("1")) this.useDynamicTabs = true;
        } catch (Exception e) {
//			leave flag as false
        }

        try {
            String nd = ((String) plistBase.getProperty(CLEAR_CACHES));
            if (nd.equals("1")) this.clearCaches = true;
        } catch (Exception e) {
            // leave flag as false
        }

//		mailing list
        try {
            // Only whether the lookup returns without throwing matters. The value is discarded, so
            // a key that is present with value 0 still records true.
            plistBase.getProperty(K_HAS_GENRE_LIST);
            this.mailingListConfig.put("hasGenreList", "true");
        } catch (Exception e) {
            this.mailingListConfig.put("hasGenreList", "false");
        }

        try {
            plistBase.getProperty(K_HAS_MOZES);
            this.mailingListConfig.put("hasMozes", "true");
        } catch (Exception e) {
            this.mailingListConfig.put("hasMozes", "false");
        }

        try {
            plistBase.getProperty(K_HAS_RADIO_INPUT);
            this.mailingListConfig.put("hasRadioInput", "true");
        } catch (Exception e) {
            this.mailingListConfig.put("hasRadioInput", "false");
        }

//		get launcher data
        try {
            // Looked up recursively, so the dictionary may be nested. A missing or non-dictionary
            // value ends the whole launcher section with its arrays left unset.
            PlistProperties rowData = (PlistProperties) plistBase.getPropertyRecursive(K_LAUNCHER_DATA);
            this.launcherData.values = new String[LAUNCHER_KEYS.length];
            this.launcherData.keys = new String[LAUNCHER_KEYS.length];

            for (int m = 0; m < LAUNCHER_KEYS.length; m++) {
                try {
                    // The key goes in before the value is read, so a failed field keeps its key
                    // with a null value, and later fields are still read.
                    this.launcherData.keys[m] = LAUNCHER_KEYS[m];

                    // The two RGBA fields hold dictionaries, not strings, and are converted by
                    // getColor. For example, red 255, green 0, blue 0, alpha 255 is stored as the
                    // string form of GraphicsHelper.RgbToInt(255, 255, 0, 0), alpha first.
                    if (LAUNCHER_KEYS[m].equals(FOOTER_RGBA) || LAUNCHER_KEYS[m].equals(GRID_BACK_RGBA)) {
                        PlistProperties color = (PlistProperties) rowData.getPropertyRecursive(LAUNCHER_KEYS[m]);
                        this.launcherData.values[m] = getColor(color);
                    } else {
                        this.launcherData.values[m] = (String) rowData.getProperty(LAUNCHER_KEYS[m]);
                    }

                } catch (Exception e) {
                    // leave null
                }
            }
        } catch (Exception e) {
//			no launcher data; leave it empty
        }

//		get tabs data
        try {
            // Tab order here is the order every section getter relies on. A value that is not a
            // Vector, or a failed lookup, is caught by the outer catch.
            Vector<PlistProperties> tabsdata = (Vector<PlistProperties>) plistBase.getPropertyRecursive(K_TAB_DATA);
            for (int i = 0; i < tabsdata.size(); i++) {
                DataRow dr = new DataRow();
                dr.keys = new String[TAB_KEYS.length];
                dr.values = new String[TAB_KEYS.length];

                for (int m = 0; m < TAB_KEYS.length; m++) {
                    // Keys are set outside the try, so every tab row carries all eleven keys even
                    // where a value is null.
                    dr.keys[m] = TAB_KEYS[m];

                    try {
                        // Three color fields go through getColor. Any failure there, such as an
                        // unreadable channel, leaves that value null while the tab is still added.
                        if (TAB_KEYS[m].equals(TAB_ICON_TEXT_RGBA) || TAB_KEYS[m].equals(TAB_BUTTON_OVERLAY_RGBA) || TAB_KEYS[m].equals(TAB_ICON_SHADOW_RGBA)) {
                            PlistProperties color = (PlistProperties) tabsdata.get(i).getPropertyRecursive(TAB_KEYS[m]);
                            dr.values[m] = getColor(color);
                        } else {
                            dr.values[m] = (String) tabsdata.get(i).getProperty(TAB_KEYS[m]);
                        }

                    } catch (Exception e) {
                        // leave null
                        dr.values[m] = null;
                    }
                }

                this.tabData.add(dr);
            }

        } catch (Exception e) {
//			keep the tabs read so far
        }
    }

    /**
     * Returns application name.
     *
     * @return
     */
    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public DataRow getLauncherData() {
        return this.launcherData;
    }

    public ArrayList<DataRow> getTabData() {
        return this.tabData;
    }

    public boolean isClearCaches() {
        return this.clearCaches;
    }

    public boolean isDynamicTabs() {
        return useDynamicTabs;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public int getTier() {
        return this.tier;
    }

    public Hashtable<String, String> getMailingListConfig() {
        return this.mailingListConfig;
    }

    // Tabs from 0 to 3 go into tabs bar, others to more.
    // Returns controller names
    public String[] getSections() {
        // Needs at least four tabs, or get throws IndexOutOfBoundsException. Indices 0 to 3 take
        // the first four controller names, and index 4 takes the fixed label More. For example,
        // six tabs give their first four controllers plus More, and getMoreSections then returns
        // tabs 4 and 5.
        String[] sections = new String[5];

        for (int i = 0; i < 4; i++) {
            sections[i] = this.tabData.get(i).getValue(K_TAB_CONTROLLER);
        }

        sections[4] = "More";
        return sections;
    }

    public String[] getMoreSections() {
        // The size is the tab count minus four. Fewer than four tabs throw
        // NegativeArraySizeException, exactly four give an empty array, and element i comes from
        // tab i + 4.
        String[] sections = new String[this.tabData.size() - 4];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = this.tabData.get(i + 4).getValue(K_TAB_CONTROLLER);
        }

        return sections;
    }

    // Tabs from 0 to 3 go into tabs bar, others to more.
    // Returns labels names
    public String[] getSectionNames() {
        // Same split as getSections but reading display names, so each position lines up with the
        // controller array at the same index.
        String[] sections = new String[5];

        for (int i = 0; i < 4; i++) {
            sections[i] = this.tabData.get(i).getValue(K_TAB_DISPLAY_NAME);
        }

        sections[4] = "More";
        return sections;
    }

    // Tabs from 0 to 3 go into tabs bar, others to more.
    // Returns labels names
    public String[] getMoreSectionNames() {
        // Display-name counterpart of getMoreSections, with the same minimum of four tabs.
        String[] sections = new String[this.tabData.size() - 4];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = this.tabData.get(i + 4).getValue(K_TAB_DISPLAY_NAME);
        }

        return sections;
    }

    /**
     * Returns controller names. All the tabs go in one array
     *
     * @return
     */
    public String[] getAllSections() {
        // Covers every tab in configuration order, with no four-tab split and no More entry.
        String[] sections = new String[this.tabData.size()];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = this.tabData.get(i).getValue(K_TAB_CONTROLLER);
        }

        return sections;
    }

    /**
     * Returns display names. All the tabs go in one array
     *
     * @return
     */
    public String[] getAllSectionsNames() {
        String[] sections = new String[this.tabData.size()];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = this.tabData.get(i).getValue(K_TAB_DISPLAY_NAME);
        }

        return sections;
    }

    /**
     * Returns pairs controller name: display name
     *
     * @return
     */
    public Hashtable<String, String> getAllSectionsHash() {
        // Keys are controller names, so two tabs with the same controller keep only the later
        // display name. A tab whose controller or display name is null makes put throw and is
        // skipped.
        Hashtable<String, String> sections = new Hashtable<String, String>();

        for (int i = 0; i < this.tabData.size(); i++) {
            try {
                sections.put(this.tabData.get(i).getValue(K_TAB_CONTROLLER), this.tabData.get(i).getValue(K_TAB_DISPLAY_NAME));
            } catch (Exception e) {
                // skip that tab
            }
        }

        return sections;
    }

    /**
     * Returns integer-like color value (i.e. 16777215). Takes a PlistProperties instance
     * with color keys(RED, GREEN, BLUE, ALPHA).
     *
     * @param pp
     * @return
     */
    private String getColor(PlistProperties pp) throws EmptyPlistException {
        int rgba;
        DataRow dr = new DataRow();
        // An empty dictionary raises EmptyPlistException, which the callers' catch turns into a
        // null value.
        if (pp.getKeys().size() != 0) {
            dr.keys = new String[COLOR_KEYS.length];
            dr.values = new String[COLOR_KEYS.length];

            for (int i = 0; i < COLOR_KEYS.length; i++) {
                try {
                    // A channel that fails to read stays null in both slots, leaving nothing for
                    // the lookups below to parse.
                    dr.values[i] = (String) pp.getProperty(COLOR_KEYS[i]);
                    dr.keys[i] = COLOR_KEYS[i];
                } catch (Exception e) {
                }
            }
        } else {
            throw new EmptyPlistException();
        }

        // Channels are parsed as decimal integers and passed alpha first, in the order a, r, g, b.
        // A non-numeric string throws NumberFormatException to the caller, whose catch leaves the
        // value null.
        int a = Integer.parseInt(dr.getValue(ALPHA));
        int r = Integer.parseInt(dr.getValue(RED));
        int g = Integer.parseInt(dr.getValue(GREEN));
        int b = Integer.parseInt(dr.getValue(BLUE));

        // The packed int is returned as its decimal string, so launcher and tab rows can keep
        // colors in their string value arrays.
        Integer nc = new Integer(GraphicsHelper.RgbToInt(a, r, g, b));

        return nc.toString();
    }
}
