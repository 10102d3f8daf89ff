/*
 * Builds and holds the application's configuration: tab sections, theme colours, service URL
 * fragments and a table of section icons, all created eagerly in the constructor and shared
 * through one instance from getConfig. The constructor first fills the two-way section name maps,
 * then loads the bundled configuration/infoplist.xml asset. It then overlays any dynamic tab or
 * theme file kept in the app's private files directory, and reads URL fragments and comment types
 * from string resources. Later callers mostly read this state through getters. The URL builders
 * join baseUrl, a resource fragment, bandId and request values with "/".
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalralor.app_854.R;
import com.zalralor.models.DataRow;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.TabsConfigurationDataModel;
import com.zalralor.models.ThemeConfigurationDataModel;
import com.zalralor.xml.PlistReaderException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This class manages the configuration data for
 * the application and has a single instance that can be
 * accessed application wide via getConfig().
 */
public class ConfigurationManager {
    // Debug
    public static final String TAG = ConfigurationManager.class.getName();

    // Location of the dynamic tab configuration file
    public static final String DYNAMIC_TABS_CONFIG_FILENAME = "dynamic_tab_config";
    /**
     * getDynamicTabsUrl appends this path and bandId to baseUrl. The file name above is what
     * configureSections opens from the app's private files directory.
     */
    public static final String DYNAMIC_TABS_CONFIG_URL = "/services/builder/tabs";

    // Location of the dynamic theme configuration file
    public static final String DYNAMIC_THEME_CONFIG_FILENAME = "dynamic_theme_config";
    /**
     * getDynamicThemeUrl appends this path and bandId to baseUrl. The file name above is what
     * configureTheme opens from the app's private files directory.
     */
    public static final String DYNAMIC_THEME_CONFIG_URL = "/services/builder/theme";

    /**
     * The one shared instance; getConfig creates it lazily and destroy clears it.
     */
    private static ConfigurationManager confMan;

    // How many rows to load at a time
    public static final int NUM_ROWS_PER_PAGE = 30;

    // Default interval between push service checks, in milliseconds
    public static final int PUSH_SERVICE_DEFAULT_CHECK_INTERVAL = 43200000;

    // Debug
    private int debugTier = -1; // -1: default

    // These represent the various section items in the iPhone plist that's
    // retrieved via the API.
    public static final String[] IPHONE_CONTROLLERS = {"BandViewController", "PhotosViewController", "NewsViewController",
            "MusicViewController", "TourBusViewController", "VideosViewController", "FeedbackViewController", "StoreViewController",
            "FanWallViewController", "BioViewController", "DiscViewController", "ProfileViewController", "AboutViewController",
            "MRUserViewController", "More", "AttendeesViewController", "ItemsViewController", "SessionsViewController",
            "PlaylistsViewController", "SpeakersViewController", "DirectoryViewController", "UstreamViewController",
            "ExtrasViewController", "TopUsersViewController", "FavoritesViewController", "MRWebController","BandCategoriesViewController",
            "PhotosCategoriesViewController", "NewsCategoriesViewController", "MusicCategoriesViewController", "ShowsCategoriesViewController",
            "VideosCategoriesViewController", "FeedbackCategoriesViewController", "StoreCategoriesViewController", "FanWallCategoriesViewController",
            "BioCategoriesViewController", "DiscCategoriesViewController", "ProfileCategoriesViewController", "AboutCategoriesViewController",
            "MRUserCategoriesViewController", "AttendeesCategoriesViewController", "ItemsCategoriesViewController", "SessionsCategoriesViewController",
            "PlaylistsCategoriesViewController", "SpeakersCategoriesViewController", "DirectoryCategoriesViewController", "UstreamCategoriesViewController",
            "ExtrasCategoriesViewController", "TopUsersCategoriesViewController", "FavoritesCategoriesViewController"
    };

    // Explicitly-named list of all the available android activities.
    // These should be in the same order as IPHONE_CONTROLLERS
    public static final String[] ANDROID_ACTIVITIES = {"Home", "Photos", "News", "Music", "Tour", "Videos", "Mailing List", "Store",
            "Fan Wall", "Biography", "Discography", "Links", "About", "User Accounts", "More", "AttendeesCacheProxy", "Items",
            "Sessions", "Playlist", "Speakers", "Directory", "Ustream", "ExtrasChildrenList", "TopUsers", "Favorites","BrowserIntent",
            "Categories_Home", "Categories_Photos", "Categories_News", "Categories_Music", "Categories_Tour", "Categories_Videos",
            "Categories_Mailing List", "Categories_Store", "Categories_Fan Wall", "Categories_Biography", "Categories_Discography",
            "Categories_Links", "Categories_About", "Categories_User Accounts", "Categories_AttendeesCacheProxy",
            "Categories_Items", "Categories_Sessions", "Categories_Playlist", "Categories_Speakers", "Categories_Directory",
            "Categories_Ustream", "Categories_ExtrasChildrenList", "Categories_TopUsers", "Categories_Favorites"
    };

    // Useful string literals used frequently in the overriden functions for
    // more succinct code
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * Used as a path separator by callers; the URL builders in this class write a literal "/"
     * instead.
     */
    public static final String DS = "/"; // found in many a URL
    /**
     * Parsed by getHeaderColor; it is a fixed value and not taken from the theme.
     */
    public static final String HEADER_COLOR = "#FFF5F5F5"; // used by the NavigationTitle
    /**
     * Holds the same "0" that getMusicUrl and getNewsUrl compare catID against as a literal,
     * meaning no category segment.
     */
    public static final String ROOT_CATEGORY_ID = "0";

    /**
     * Each CTRL_ value equals one entry of IPHONE_CONTROLLERS, so it can be used as a key into
     * iphoneToAndroidSectionMap or activity_icons.
     */
    public static final String CTRL_HOME = "BandViewController";
    public static final String CTRL_PHOTOS = "PhotosViewController";
    public static final String CTRL_NEWS = "NewsViewController";
    public static final String CTRL_MUSIC = "MusicViewController";
    public static final String CTRL_TOUR = "TourBusViewController";
    public static final String CTRL_VIDEOS = "VideosViewController";
    public static final String CTRL_MAILINGLIST = "FeedbackViewController";
    public static final String CTRL_STORE = "StoreViewController";
    public static final String CTRL_FANWALL = "FanWallViewController";
    public static final String CTRL_BIO = "BioViewController";
    public static final String CTRL_DISCOGRAPHY = "DiscViewController";
    public static final String CTRL_PROFILE = "ProfileViewController";
    public static final String CTRL_ABOUT = "AboutViewController";
    public static final String CTRL_ACCOUNTS = "MRUserViewController";
    public static final String CTRL_MORE = "More";
    public static final String CTRL_ATTENDEES = "AttendeesViewController";
    public static final String CTRL_ITEMS = "ItemsViewController";
    public static final String CTRL_SESSIONS = "SessionsViewController";
    public static final String CTRL_PLAYLISTS = "PlaylistsViewController";
    public static final String CTRL_SPEAKERS = "SpeakersViewController";
    public static final String CTRL_DIRECTORY = "DirectoryViewController";
    public static final String CTRL_USTREAM = "UstreamViewController";
    public static final String CTRL_EXTRAS = "ExtrasViewController";
    public static final String CTRL_TOP_USERS = "TopUsersViewController";
    public static final String CTRL_FAVORITES = "FavoritesViewController";
    public static final String CTRL_MR_WEB_CONTROLLER = "MRWebController";

    // Categories Activities
    public static final String CTRL_CAT_HOME = "BandCategoriesViewController";
    /**
     * Category controller names also appear in IPHONE_CONTROLLERS. The tour category uses
     * "ShowsCategoriesViewController", while the plain tour controller is "TourBusViewController".
     */
    public static final String CTRL_CAT_PHOTOS = "PhotosCategoriesViewController";
    public static final String CTRL_CAT_NEWS = "NewsCategoriesViewController";
    public static final String CTRL_CAT_MUSIC = "MusicCategoriesViewController";
    public static final String CTRL_CAT_TOUR = "ShowsCategoriesViewController";
    public static final String CTRL_CAT_VIDEOS = "VideosCategoriesViewController";
    public static final String CTRL_CAT_MAILINGLIST = "FeedbackCategoriesViewController";
    public static final String CTRL_CAT_STORE = "StoreCategoriesViewController";
    public static final String CTRL_CAT_FANWALL = "FanWallCategoriesViewController";
    public static final String CTRL_CAT_BIO = "BioCategoriesViewController";
    public static final String CTRL_CAT_DISCOGRAPHY = "DiscCategoriesViewController";
    public static final String CTRL_CAT_PROFILE = "ProfileCategoriesViewController";
    public static final String CTRL_CAT_ABOUT = "AboutCategoriesViewController";
    public static final String CTRL_CAT_ACCOUNTS = "MRUserCategoriesViewController";
    public static final String CTRL_CAT_ATTENDEES = "AttendeesCategoriesViewController";
    public static final String CTRL_CAT_ITEMS = "ItemsCategoriesViewController";
    public static final String CTRL_CAT_SESSIONS = "SessionsCategoriesViewController";
    public static final String CTRL_CAT_PLAYLISTS = "PlaylistsCategoriesViewController";
    public static final String CTRL_CAT_SPEAKERS = "SpeakersCategoriesViewController";
    public static final String CTRL_CAT_DIRECTORY = "DirectoryCategoriesViewController";
    public static final String CTRL_CAT_USTREAM = "UstreamCategoriesViewController";
    public static final String CTRL_CAT_EXTRAS = "ExtrasCategoriesViewController";
    public static final String CTRL_CAT_TOPUSERS = "TopUsersCategoriesViewController";
    public static final String CTRL_CAT_FAVORITES = "FavoritesCategoriesViewController";
    /**
     * Most of these values equal entries of ANDROID_ACTIVITIES, the names stored in sections and
     * moreSections; isMusicSection compares against MUSIC this way. EXTRAS, PLAY_LIST and UPDATES
     * do not occur in that array.
     */
    public static final String HOME = "Home";
    public static final String PHOTOS = "Photos";
    public static final String NEWS = "News";
    public static final String MUSIC = "Music";
    public static final String TOUR = "Tour";
    public static final String VIDEOS = "Videos";
    public static final String MAILING_LIST = "Mailing List";
    public static final String STORE = "Store";
    public static final String FAN_WALL = "Fan Wall";
    public static final String BIOGRAPHY = "Biography";
    public static final String DISCOGRAPHY = "Discography";
    public static final String LINKS = "Links";
    public static final String ABOUT = "About";
    public static final String ACCOUNTS = "User Accounts";
    public static final String MORE = "More";
    public static final String ATTENDEES = "AttendeesCacheProxy";
    public static final String ITEMS = "Items";
    public static final String SESSIONS = "Sessions";
    public static final String PLAYLIST = "Playlist";
    public static final String PLAY_LIST = "Play List";
    public static final String SPEAKERS = "Speakers";
    public static final String DIRECTORY = "Directory";
    public static final String USTREAM = "Ustream";
    public static final String EXTRAS = "Extras";
    public static final String EXTRAS_CHILDREN_LIST = "ExtrasChildrenList";
    public static final String TOP_USERS = "TopUsers";
    public static final String FAVORITES = "Favorites";
    public static final String UPDATES = "Updates";

    public static final String BROWSER_INTENT = "BrowserIntent";
    public static final String BAND = "Band";
    public static final String CATEGORIES = "Categories";
    public static final String FACEBOOK = "Facebook";
    public static final String TWITTER = "Twitter";
    /**
     * TOUR_INFO and ITEM_INFO below both hold "Info", so comparing a string against them cannot
     * tell the two apart.
     */
    public static final String TOUR_INFO = "Info";
    public static final String TOUR_GOING_USERS = "TourGoingUsers";
    public static final String TOUR_PHOTOS = "Show Photos";
    public static final String TOUR_GOING = "Going";
    public static final String LYRICS = "lyrics";
    public static final String NOTES = "notes";
    public static final String COMMENTS = "comments";
    public static final String TOP_USERS_PREVIEW = "TopUserPreview";
    public static final String ITEM_INFO = "Info";
    public static final String USTREAM_PROTOCOL = "ustream://tv.ustream.player";

    // Item types
    public static final int ITEM_TYPE_DISCOGRAPHY = 0;
    /**
     * These values become the type path segment in getItemsUrl. For example, ITEM_TYPE_SPEAKERS
     * yields ".../<bandId>/<deviceId>/5".
     */
    public static final int ITEM_TYPE_BOOKS = 1;
    public static final int ITEM_TYPE_SPEAKERS = 5;
    public static final int ITEM_TYPE_DIRECTORY = 6;

    // Login options
    public static final int LOGIN_OPTION_TWITTER = 0;
    public static final int LOGIN_OPTION_FACEBOOK = 1;

    // Favorites actions
    public static final String FAVORITE_ACTION_ADD = "add";
    /**
     * getFavoritesUrl appends an item id only when the action equals this value.
     */
    public static final String FAVORITE_ACTION_DELETE = "remove";
    public static final String FAVORITE_ACTION_LIST = "index";

    // Icon util objects
    public static final int IMAGE_ORIENTATION_0 = 0;
    public static final int IMAGE_ORIENTATION_90 = 90;
    public static final int IMAGE_ORIENTATION_180 = 180;
    public static final int IMAGE_ORIENTATION_270 = 270;
    /**
     * Static table sized to ANDROID_ACTIVITIES (50 slots) and filled by every constructor run.
     * Slot i holds the drawable for IPHONE_CONTROLLERS[i] and ANDROID_ACTIVITIES[i]. For example,
     * slot 25 pairs MRWebController, BrowserIntent and the links drawable.
     */
    public static int[] icons = new int[ConfigurationManager.ANDROID_ACTIVITIES.length];

    /**
     * Static map from an IPHONE_CONTROLLERS name to its drawable id. The constructor rebuilds it
     * from icons, so a fresh instance overwrites the keys with the same values.
     */
    public static Hashtable<String, Integer> activity_icons = new Hashtable<String, Integer>();
    public static final String MOZES_TOS_LINK = "http://www.mozes.com/go/tos";

    /**
     * Retrieve the custom illustration for the header of the news list
     *
     * @return BitmapDrawable
     */
    public Drawable getCustomNewsListBackgroundResource() {
        // Any failure while opening or decoding images/news_background.png is caught, and null is
        // returned, so callers must handle a null drawable.
        try {
            AssetManager assets = context.getResources().getAssets();
            return BitmapDrawable.createFromStream(assets.open("images/news_background.png"), "news_background");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the singular instance of the ConfigurationManager
     *
     * @param context
     * @return
     */
    public static synchronized ConfigurationManager getConfig(Context context) {
        // Synchronized lazy creation. Only the context passed on the first call is kept; later
        // contexts are ignored until destroy or getConfig(context, true) clears the instance.
        if (confMan == null)
            confMan = new ConfigurationManager(context);
        return confMan;
    }

    /**
     * Destroy the current instance of the ConfigurationManager and recreate
     * a fresh one.
     *
     * @param context
     * @param fresh   Whether we want a new instance
     * @return ConfigurationManager instance
     */
    public static synchronized ConfigurationManager getConfig(Context context, boolean fresh) {
        // A fresh instance re-reads the bundled asset, the dynamic tab and theme files, the
        // resources and the current network state.
        if (fresh) {
            destroy();
        }
        return getConfig(context);
    }

    /**
     * Destroy the current instance.
     */
    public static void destroy() {
        // Only drops the static reference; the next getConfig call constructs and fully
        // reconfigures a new instance.
        if (confMan != null) {
            confMan = null;
        }
    }

    /**
     * Backs the stored flags read here: is_connected, is_music_at_startup and
     * push_service_check_interval.
     */
    private PreferenceManager prefMan;

    /**
     * Kept for the life of the instance. Later getters use it to open assets and to read the
     * custom player colour strings.
     */
    private Context context;

    /**
     * Linear scan of the Android names built by initTabs. moreSections is null if initTabs never
     * ran, and the scan then throws NullPointerException; a null str throws too. For example, with
     * moreSections {"Store", "About"}, "About" returns true and "News" returns false.
     */
    public boolean isSectionMore(String str) {
        for (int i = 0; i < moreSections.length; i++)
            if (str.equals(moreSections[i]))
                return true;
        return false;
    }

    private String appName;
    private String bandId;
    /**
     * sections and moreSections are filled index by index from iphoneControllersMain and
     * iphoneControllersMore through iphoneToAndroidSectionMap. Slot i of one therefore names the
     * Android activity for slot i of the other, or is null when the controller had no mapping.
     */
    private String[] sections;
    private String[] iphoneControllersMain;
    private String[] sectionNames;
    private String[] moreSections;
    private String[] iphoneControllersMore;
    private String[] moreSectionNames;
    private String[] allSections;
    private String[] allSectionNames;

    /**
     * Replaced wholesale by the configuration model's all-sections hash in initTabs; the empty
     * table from the constructor remains only if no configuration loaded.
     */
    private Hashtable<String, String> sectionsHash;

    private ArrayList<String> moreSectionArrayList;
    /**
     * Built by mapSections from the two parallel static arrays, before any configuration is
     * parsed.
     */
    private Hashtable<String, String> iphoneToAndroidSectionMap;
    private Hashtable<String, String> androidToIPhoneSectionMap;
    /**
     * Maps each comment type string to itself, so a lookup doubles as a membership test.
     */
    private Hashtable<String, String> commentTypesHash;
    private String[] commentTypes;
    /**
     * Theme colours are kept as the strings from the theme table and are parsed again by
     * Color.parseColor on each getter call.
     */
    private String listColorEven;
    private String listColorOdd;
    private String listTextTitleColor;
    private String listTextColorBody;
    private String listTextColorInfo;
    private String listGroupColor;
    private String listGroupTextColor;
    private String buttonColor;
    private String bubbleAddCommentColor;
    private String bubbleNumberOfCommentsColor;
    private String buttonTextColor;
    private String navigationTabColor;
    private String navigationTabTextColor;
    private String playButtonOuterColor;
    private String playButtonInnerColor;
    private String playButtonCenterColor;
    private String windowBackground;
    private String listSeparatorColor;
    private String tabBackground;
    private String tabBackgroundInactive;

    /**
     * Read from the custom_extras_id string resource in the constructor.
     */
    private String extrasId;

    /**
     * When either flag is true, the matching dynamic file is ignored and the bundled asset
     * configuration stays in effect.
     */
    private boolean dynamicTabsOff = false;
    private boolean dynamicThemeOff = false;

    /**
     * Tier reported by the tab configuration; getTier may overwrite it with debugTier.
     */
    private int tier;

    /**
     * launcherData is non-null only when tier is 2. tabData is whatever list the most recent tab
     * configuration returned.
     */
    private DataRow launcherData;
    private ArrayList<DataRow> tabData;

    /**
     * Constructor
     *
     * @param c
     */
    public ConfigurationManager(Context c) {
        // Collections are created first so the getters return empty objects rather than null even
        // if every configuration load below fails. initTabs later replaces sectionsHash, tabData,
        // launcherData and mailingListConfiguration.
        iphoneToAndroidSectionMap = new Hashtable<String, String>();
        androidToIPhoneSectionMap = new Hashtable<String, String>();
        sectionsHash = new Hashtable<String, String>();
        moreSectionArrayList = new ArrayList<String>();
        launcherData = new DataRow();
        tabData = new ArrayList<DataRow>();

        commentTypesHash = new Hashtable<String, String>();
        loginTypesHash = new Hashtable<String, String>();
        mailingListConfiguration = new Hashtable<String, String>();

        this.context = c;
        this.prefMan = new PreferenceManager(this.context);
        // Connectivity is sampled once here and stored as is_connected; nothing in this class
        // updates it afterwards.
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which is recorded as
        // not connected.
        if (netInfo != null)
            prefMan.setBooleanPreference("is_connected", netInfo.isConnected());
        else
            prefMan.setBooleanPreference("is_connected", false);

        // Slot numbers must line up with IPHONE_CONTROLLERS and ANDROID_ACTIVITIES, because
        // activity_icons pairs them by index below.
        icons[0] = R.drawable.home; // Home
        icons[1] = R.drawable.photos; // Photos
        icons[2] = R.drawable.news; // News
        icons[3] = R.drawable.music; // Music
        icons[4] = R.drawable.tour; // Tour
        icons[5] = R.drawable.video; // Videos
        icons[6] = R.drawable.mailing; // Mailing List
        icons[7] = R.drawable.store; // Store
        icons[8] = R.drawable.fanwall; // Fan Wall
        icons[9] = R.drawable.bio; // Biography
        icons[10] = R.drawable.discogs; // Discography
        icons[11] = R.drawable.links; // Links
        icons[12] = R.drawable.info; // About
        icons[13] = R.drawable.accounts; // User Accounts
        icons[14] = R.drawable.more; // More
        icons[15] = R.drawable.attendees; // Attendees
        icons[16] = R.drawable.books; // Books
        icons[17] = R.drawable.sessions; // Sessions
        icons[18] = R.drawable.video; // Playlist
        icons[19] = R.drawable.speakers; // Speakers
        icons[20] = R.drawable.directory; // Directory
        icons[21] = R.drawable.ustream; // Ustream
        icons[22] = R.drawable.books; // Extras
        icons[23] = R.drawable.topusers; // Top Users
        icons[24] = R.drawable.favorites; // Favorites
        icons[25] = R.drawable.links; // Browser Intent


        // The category half starts at 26. It has no More entry, so its slots run one behind the
        // order of the first half from Attendees onward (for example, 40 is
        // Categories_AttendeesCacheProxy, while 15 is AttendeesCacheProxy).
        icons[26] = R.drawable.home; // Categories - Home Tab
        icons[27] = R.drawable.photos; // Categories - Photos Tab
        icons[28] = R.drawable.news; // Categories - News Tab
        icons[29] = R.drawable.music; // Categories - Music Tab
        icons[30] = R.drawable.tour; // Categories - Tour Tab
        icons[31] = R.drawable.video; // Categories - Videos Tab
        icons[32] = R.drawable.mailing; // Categories - Mailing List Tab
        icons[33] = R.drawable.store; // Categories - Store Tab
        icons[34] = R.drawable.fanwall; // Categories - Fan Wall Tab
        icons[35] = R.drawable.bio; // Categories - Biography Tab
        icons[36] = R.drawable.discogs; // Categories - Discography Tab
        icons[37] = R.drawable.links; // Categories - Links Tab
        icons[38] = R.drawable.info; // Categories - About
        icons[39] = R.drawable.accounts; // Categories - User Accounts
        icons[40] = R.drawable.attendees; // Categories - Attendees
        icons[41] = R.drawable.books; // Categories - Books
        icons[42] = R.drawable.sessions; // Categories - Sessions
        icons[43] = R.drawable.video; // Categories - Playlist
        icons[44] = R.drawable.speakers; // Categories - Speakers
        icons[45] = R.drawable.directory; // Categories - Directory
        icons[46] = R.drawable.ustream; // Categories - Ustream
        icons[47] = R.drawable.books; // Categories - Extras
        icons[48] = R.drawable.topusers; // Categories - Top Users
        icons[49] = R.drawable.favorites; // Categories - Favorites

        // Pairs each controller name with the icon at the same index. If IPHONE_CONTROLLERS grew
        // longer than icons, this loop would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < IPHONE_CONTROLLERS.length; i++) {
            activity_icons.put(IPHONE_CONTROLLERS[i], icons[i]);
        }

        // mapSections must run before configureSections, because initTabs translates controllers
        // through iphoneToAndroidSectionMap; otherwise every section slot would be null.
        mapSections();
        configureSections();
        // Theme setup is independent of the sections. It overwrites the colour fields only when a
        // theme model loads without throwing.
        configureTheme();

        // Builds commentTypesHash from the comment_types array resource; a duplicate entry simply
        // overwrites the same key.
        commentTypes = this.context.getResources().getStringArray(R.array.comment_types);
        for (int i = 0; i < commentTypes.length; i++)
            commentTypesHash.put(commentTypes[i], commentTypes[i]);

        extrasId = c.getString(R.string.custom_extras_id);

        // Each value is a path fragment, not a complete URL; most getters below produce baseUrl +
        // fragment + "/" + bandId + further segments.
        baseUrl = c.getString(R.string.base_url);
        bandUrl = c.getString(R.string.band_url);
        grabMusicUrl = c.getString(R.string.grab_music_url);
        musicDetailUrl = c.getString(R.string.music_detail_url);
        commentsUrl = c.getString(R.string.comments_url);
        commentsLoginTwitterUrl = c.getString(R.string.comments_login_twitter_url);
        commentsLoginTwitterResetUrl = c.getString(R.string.comments_login_twitter_reset_url);
        commentsPostUrl = c.getString(R.string.comments_post_url);
        homeUrl = c.getString(R.string.home_page_url);
        homePicturesUrl = c.getString(R.string.home_pictures_url);
        newsUrl = c.getString(R.string.news_page_url);
        newsUrlReal = c.getString(R.string.news_page_url_real);
        videosUrl = c.getString(R.string.videos_page_url);
        videosUrlReal = c.getString(R.string.videos_page_url_real);
        videosDetailUrl = c.getString(R.string.videos_detail_url);
        musicUrl = c.getString(R.string.music_url);
        photosUrl = c.getString(R.string.photos_page_url);
        photosUrlReal = c.getString(R.string.photos_page_url_real);
        discographyUrl = c.getString(R.string.discography_url);
        shareUrl = c.getString(R.string.share_url);
        locationLoggerUrl = c.getString(R.string.location_logger_url);
        toursUrl = c.getString(R.string.tours_url);
        toursDetailUrl = c.getString(R.string.tours_detail_url);
        toursGoingUsersUrl = c.getString(R.string.tours_going_users_url);
        postGoingUrl = c.getString(R.string.post_going_url);
        twitterAccountUrl = c.getString(R.string.twitter_account_url);
        postShowPhotoUrl = c.getString(R.string.post_show_photos_url);
        showPhotosUrl = c.getString(R.string.show_photos_url);
        mailingListPostUrl = c.getString(R.string.mailing_list_post_url);
        storeUrl = c.getString(R.string.store_url);
        profileUrl = c.getString(R.string.profile_url);
        updatesUrl = c.getString(R.string.updates_url);
        twitterUrl = c.getString(R.string.twitter_url);
        attendeesUrl = c.getString(R.string.attendees_url);
        itemsUrl = c.getString(R.string.items_url);
        itemLikeUrl = c.getString(R.string.item_like_url);
        musicLikeUrl = c.getString(R.string.music_like_url);
        extrasUrl = c.getString(R.string.extras_url);
        pushServiceUrl = c.getString(R.string.push_service_url);
        playlistUrl = c.getString(R.string.playlist_url);
        videoClickUrl = c.getString(R.string.video_click_url);
        ustreamUrl = c.getString(R.string.ustream_url);
        flagCommentUrl = c.getString(R.string.flag_comment_url);
        categoriesUrl = c.getString(R.string.categories_url);
        searchUrl = c.getString(R.string.search_url);
        newsDetailUrl = c.getString(R.string.news_detail_url);
        topUsersUrl = c.getString(R.string.top_users_url);
        topUsersLookupUrl = c.getString(R.string.top_users_lookup_url);
        favoritesUrl = c.getString(R.string.favorites_url);

        // AppDownload
        appDownloadUrl = c.getString(R.string.download_link);
    }

    /**
     * Creates the dynamic section configuration
     */
    private void configureSections() {

        // Set up dynamic tab config, whether we're using
        // the API response or the bundled Info.plist.
        useDefaultSectionConfig();

        // The empty file is created so that openFileInput does not fail with FileNotFoundException
        // on a first run. Whatever the model does with an empty or bad file, every exception here
        // is swallowed, and the bundled configuration loaded just before stays in place.
        try {
            String path = context.getFilesDir().toString();
            String fullPath = path + "/" + DYNAMIC_TABS_CONFIG_FILENAME;
            File config = new File(fullPath);
            if (!config.exists())
                config.createNewFile();

            FileInputStream in = context.openFileInput(DYNAMIC_TABS_CONFIG_FILENAME);
            TabsConfigurationDataModel configModel = new TabsConfigurationDataModel(context, in);

            // The dynamic model replaces the tab arrays, tier and mailing list settings. appName
            // and bandId are set only by useDefaultSectionConfig, so they always come from the
            // bundled asset.
            if (configModel.isDynamicTabs() && !dynamicTabsOff)
                initTabs(configModel);

        } catch (Exception e) {
        }
    }

    /**
     * Configure the tabs using the Info.plist asset stored in the application
     */
    private void useDefaultSectionConfig() {
        // If the asset is missing or its plist cannot be parsed, the exception is swallowed and
        // appName, bandId and the section arrays stay null unless the dynamic file supplies
        // sections.
        try {
            AssetManager assets = context.getResources().getAssets();
            InputStream inputStream = assets.open("configuration/infoplist.xml");

            TabsConfigurationDataModel configModel =
                    new TabsConfigurationDataModel(context, inputStream);

            // bandId becomes a path segment in nearly every URL builder below; if this step fails,
            // those URLs contain the text "null".
            appName = configModel.getAppName();
            bandId = configModel.getAppId();

            initTabs(configModel);

        } catch (PlistReaderException pre) {

        } catch (IOException ioe) {

        } catch (SAXException se) {

        } catch (EmptyPlistException epe) {
        }
    }

    /**
     * Configure the tab objects
     *
     * @param configModel
     */
    private void initTabs(TabsConfigurationDataModel configModel) {

        // Set the tier
        tier = configModel.getTier();

        // Check for header/footer tags and set the respective data
        tabData = configModel.getTabData();
        // Only tier 2 gets launcher data; any other tier clears it to null, so callers of
        // getLauncherData must check.
        if (tier == 2)
            launcherData = configModel.getLauncherData();
        else
            launcherData = null;

        // Set custom sections names and related controller classes
        iphoneControllersMain = configModel.getSections();
        // The controller arrays come straight from the model and are later translated slot by slot
        // into Android names.
        iphoneControllersMore = configModel.getMoreSections();

        // Set the names
        sectionNames = configModel.getSectionNames();
        moreSectionNames = configModel.getMoreSectionNames();

        // These three are taken as given from the model, with no mapping step.
        allSections = configModel.getAllSections();
        allSectionNames = configModel.getAllSectionsNames();
        sectionsHash = configModel.getAllSectionsHash();
        // Replaces the empty table from the constructor; the isMailingList... checks read their
        // flags from this table.
        mailingListConfiguration = configModel.getMailingListConfig();

        // Set custom sections relative Android activities
        sections = new String[iphoneControllersMain.length];
        // Translates each controller name; for example, "NewsViewController" becomes "News". An
        // unknown name leaves null in that slot. A null name makes Hashtable.get throw
        // NullPointerException, which is caught, so that slot also stays null.
        for (int i = 0; i < iphoneControllersMain.length; i++)
            try {
                sections[i] = iphoneToAndroidSectionMap.get(iphoneControllersMain[i]);
            } catch (Exception e) {
            }

        // Same translation for the overflow list; for example, "FanWallViewController" becomes
        // "Fan Wall".
        moreSections = new String[iphoneControllersMore.length];
        for (int i = 0; i < iphoneControllersMore.length; i++)
            try {
                moreSections[i] = iphoneToAndroidSectionMap.get(iphoneControllersMore[i]);
            } catch (Exception e) {
            }

    }

    /**
     * Creates the dynamic theme configuration
     */
    private void configureTheme() {

        // Set up dynamic theme config, whether we're using
        // the API response or the bundled Info.plist.
        useDefaultThemeConfig();

        // As in configureSections, creating the empty file avoids FileNotFoundException, and any
        // exception keeps the bundled theme.
        try {
            String path = context.getFilesDir().toString();
            String fullPath = path + "/" + DYNAMIC_THEME_CONFIG_FILENAME;
            File config = new File(fullPath);
            if (!config.exists())
                config.createNewFile();

            FileInputStream in = context.openFileInput(DYNAMIC_THEME_CONFIG_FILENAME);
            ThemeConfigurationDataModel configModel = new ThemeConfigurationDataModel(context, in);

            // The dynamic theme replaces the colours only when the model reports it as dynamic and
            // dynamicThemeOff is false.
            if (configModel.isDynamicTheme() && !dynamicThemeOff)
                initTheme(configModel);

        } catch (Exception e) {
        }
    }

    /**
     * Configure the theme configuration using the Info.plist asset stored
     * in the application
     */
    private void useDefaultThemeConfig() {
        // Every exception is swallowed, including a colour parse failure inside
        // makeColorCorrection. In that case initTheme has already assigned the colour strings, but
        // the tab colours are left uncorrected.
        try {
            AssetManager assets = context.getResources().getAssets();
            InputStream inputStream = assets.open("configuration/infoplist.xml");

            ThemeConfigurationDataModel configModel =
                    new ThemeConfigurationDataModel(context, inputStream);

            // The same infoplist.xml asset that supplies the tab configuration also supplies the
            // default theme.
            initTheme(configModel);

        } catch (Exception e) {
        }
    }

    /**
     * Configure the theme configuration objects
     *
     * @param configModel
     */
    private void initTheme(ThemeConfigurationDataModel configModel) {

        // The theme has its own set of names, instead of the native android names;
        // the ones received by the API are used here.

        Hashtable<String, String> theme = configModel.getTheme();

        // Several fields share one theme key; for example, buttonColor, both bubble colours and
        // navigationTabColor all come from kNavigationBarColor. A key missing from the table
        // leaves its field null, and that field's getter then fails in Color.parseColor.
        listColorEven = theme.get("kMusicTableEvenColor");
        listColorOdd = theme.get("kMusicTableOddColor");
        listTextTitleColor = theme.get("kGlobalTextColor");
        listTextColorBody = theme.get("kGlobalTextColor");
        listTextColorInfo = theme.get("kAltTextColor");
        listGroupColor = theme.get("kNavigationBarColor");
        listGroupTextColor = theme.get("kNavigationItemTitleColor");
        buttonColor = theme.get("kNavigationBarColor");
        bubbleAddCommentColor = theme.get("kNavigationBarColor");
        bubbleNumberOfCommentsColor = theme.get("kNavigationBarColor");
        buttonTextColor = theme.get("kGlobalTextColor");
        navigationTabColor = theme.get("kNavigationBarColor");
        navigationTabTextColor = theme.get("kNavigationItemTitleColor");
        playButtonOuterColor = theme.get("kGlobalTextColor");
        playButtonInnerColor = theme.get("kTableBackgroundColor");
        playButtonCenterColor = theme.get("kGlobalTextColor");
        windowBackground = theme.get("kTableBackgroundColor");
        listSeparatorColor = theme.get("kMusicTableSeparatorColor");

        // Tab colours start as the even and odd list colours and are then adjusted so that they
        // are opaque and differ from each other.
        tabBackground = listColorEven;
        tabBackgroundInactive = listColorOdd;

        // Must run after the two tab fields are set, because it parses them.
        makeColorCorrection();
    }

    // Makes the tab background colors opaque and distinguishable
    private void makeColorCorrection() {
        // Check transparency
        int aCol = Color.parseColor(tabBackground);
        // Both strings must be in a format Color.parseColor accepts, such as #RRGGBB or #AARRGGBB;
        // otherwise it throws IllegalArgumentException.
        int iCol = Color.parseColor(tabBackgroundInactive);
        int aAlpha = GraphicsHelper.getAlpha(aCol);
        int iAlpha = GraphicsHelper.getAlpha(iCol);

        // Translucent tab colours are rewritten with alpha 255. For example, "#80FF0000" has alpha
        // 0x80 = 128, is below 255, and is re-encoded from the value GraphicsHelper.changeAlpha
        // returns with alpha 255. iAlpha is also 255 after this step, which the equal-colour
        // branch below relies on.
        if (aAlpha < 255) {
            aAlpha = 255;
            aCol = GraphicsHelper.changeAlpha(aCol, aAlpha);
            tabBackground = GraphicsHelper.RgbToHex(aAlpha, Color.red(aCol), Color.green(aCol), Color.blue(aCol));
        }
        if (iAlpha < 255) {
            iAlpha = 255;
            iCol = GraphicsHelper.changeAlpha(iCol, iAlpha);
            tabBackgroundInactive = GraphicsHelper.RgbToHex(iAlpha, Color.red(iCol), Color.green(iCol), Color.blue(iCol));
        }

        // Index 2 of an HSV array is the value (brightness) from 0 to 1, which the branches below
        // compare.
        float[] aHsv = new float[3];
        float[] iHsv = new float[3];
        Color.colorToHSV(aCol, aHsv);
        Color.colorToHSV(iCol, iHsv);

        // In case that both the colors are the same
        // You shouldn't do this but who knows.
        if (aCol == iCol) {
            // Two colours that differed only in alpha are equal at this point, because both were
            // forced to alpha 255.
            int red = Color.red(aCol);
            int green = Color.green(aCol);
            int blue = Color.blue(aCol);
            // If the active color is bright, darken the inactive one
            if (aHsv[2] > 0.5) {
                // Masking each channel with 0xc8 can only lower it. For example, equal colours
                // #FFFFFFFF have value 1.0 > 0.5, so each channel becomes 0xFF & 0xC8 = 0xC8 and
                // the inactive tab becomes 200,200,200 with the active tab unchanged.
                red &= 0xc8;
                green &= 0xc8;
                blue &= 0xc8;
                tabBackgroundInactive = GraphicsHelper.RgbToHex(iAlpha, red, green, blue);
            }
            // Otherwise, shift the active one
            else {
                // For a dark colour, XOR with 0x32 changes the active tab instead. For example,
                // #FF101010 has value about 0.06, and each channel becomes 0x10 ^ 0x32 = 0x22,
                // giving 34,34,34.
                red ^= 0x32;
                green ^= 0x32;
                blue ^= 0x32;
                tabBackground = GraphicsHelper.RgbToHex(aAlpha, red, green, blue);
            }
        }
        // In case that the inactive color is brighter than the active one
        else if (aHsv[2] < iHsv[2]) {
            // Swap active and inactive
            aCol = aCol ^ iCol;
            // Together with the lines before and after it, these XORs swap aCol and iCol without a
            // temporary variable. For example, a=5 and b=3 give a=6, then b=5, then a=3. The
            // active tab therefore always ends up at least as bright as the inactive one.
            iCol = iCol ^ aCol;
            aCol = aCol ^ iCol;
            // Both swapped colours are written back with alpha 255, keeping the tabs opaque.
            tabBackground = GraphicsHelper.RgbToHex(255, Color.red(aCol), Color.green(aCol), Color.blue(aCol));
            tabBackgroundInactive = GraphicsHelper.RgbToHex(255, Color.red(iCol), Color.green(iCol), Color.blue(iCol));
        }
    }

    /**
     * Pairs the two static arrays by index, so their order must match; the loop bound uses
     * IPHONE_CONTROLLERS, so ANDROID_ACTIVITIES must be at least as long (both have 50 entries).
     * Index 0 maps "BandViewController" to "Home" and back.
     */
    private void mapSections() {

        for (int i = 0; i < IPHONE_CONTROLLERS.length; i++) {
            iphoneToAndroidSectionMap.put(IPHONE_CONTROLLERS[i], ANDROID_ACTIVITIES[i]);
        }

        // Reverse direction of the same pairing; a repeated Android name would keep only its last
        // controller.
        for (int i = 0; i < IPHONE_CONTROLLERS.length; i++)
            androidToIPhoneSectionMap.put(ANDROID_ACTIVITIES[i], IPHONE_CONTROLLERS[i]);
    }

    public Hashtable<String, String> getCommentTypesHash() {
        return commentTypesHash;
    }

    /**
     * Returns the argument itself when it is a known comment type and null otherwise; a null
     * argument makes Hashtable.get throw NullPointerException.
     */
    public String getCommentType(String str) {
        return commentTypesHash.get(str);
    }

    public String[] getCommentTypes() {
        return commentTypes;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Comes only from the bundled asset; see useDefaultSectionConfig.
     */
    public String getBandId() {
        return bandId;
    }

    public String getExtrasId() {
        return extrasId;
    }

    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stored preference flag; its default when unset depends on PreferenceManager.
     */
    public boolean isMusicAtStartUp() {
        return prefMan.getBooleanPreference("is_music_at_startup");
    }

    public void setIsMusicAtStartUp(boolean iso) {
        prefMan.setBooleanPreference("is_music_at_startup", iso);
    }

    /**
     * Searches the main sections first and then the overflow sections for either the plain or the
     * category music activity. Any exception, such as null arrays or a null slot reached before a
     * match, ends the search and returns false.
     */
    public boolean isMusicSection() {
        String[] sections = getSections();
        boolean result = false;
        try {
            for (int i = 0; i < sections.length; i++)
                if (sections[i].equals(MUSIC) || sections[i].equals("Categories_Music"))
                    return true;

            for (int i = 0; i < moreSections.length; i++)
                if (moreSections[i].equals(MUSIC) || moreSections[i].equals("Categories_Music"))
                    return true;
        } catch (Exception e) {
        }
        return result;
    }

    public String[] getSections() {
        return sections;
    }

    public String[] getMoreSections() {
        return moreSections;
    }

    public String[] getSectionNames() {
        return sectionNames;
    }

    public String[] getMoreSectionNames() {
        return moreSectionNames;
    }

    /**
     * The getters below return the internal arrays and tables themselves, so a caller that
     * modifies them changes the shared configuration.
     */
    public String[] getControllers() {
        return iphoneControllersMain;
    }

    public String[] getMoreControllers() {
        return iphoneControllersMore;
    }

    public String[] getAllSections() {
        return allSections;
    }

    public String[] getAllSectionNames() {
        return allSectionNames;
    }

    public Hashtable<String, String> getSectionsHash() {
        return sectionsHash;
    }

    public ArrayList<String> getMoreSectionsArrayList() {
        return moreSectionArrayList;
    }

    public Hashtable<String, String> getIPhoneToAndroidSectionMap() {
        return iphoneToAndroidSectionMap;
    }

    public Hashtable<String, String> getAndroidToIPhoneSectionMap() {
        return androidToIPhoneSectionMap;
    }

    /**
     * Null unless the loaded tab configuration reported tier 2.
     */
    public DataRow getLauncherData() {
        return launcherData;
    }

    public ArrayList<DataRow> getTabData() {
        return tabData;
    }

    // URLs

    private String bandUrl;

    /**
     * All URL fields are path fragments read from string resources in the constructor.
     * getGrabMusicUrl and getHomeUrl return theirs unchanged; the other getters prefix baseUrl and
     * add path segments.
     */
    private String grabMusicUrl;

    private String musicDetailUrl;

    private String commentsUrl;

    private String commentsLoginTwitterUrl;

    private String commentsLoginTwitterResetUrl;

    private String commentsPostUrl;

    private String homeUrl;

    private String homePicturesUrl;

    private String newsUrl;

    private String newsUrlReal;

    private String videosUrl;

    private String videosUrlReal;

    private String videosDetailUrl;

    private String musicUrl;

    private String photosUrl;

    private String photosUrlReal;

    private String discographyUrl;

    private String shareUrl;

    private String locationLoggerUrl;

    private String toursUrl;

    private String toursDetailUrl;

    private String toursGoingUsersUrl;

    private String postGoingUrl;

    private String twitterAccountUrl;

    private String postShowPhotoUrl;

    private String showPhotosUrl;

    private String mailingListPostUrl;

    private String storeUrl;

    private String profileUrl;

    private String updatesUrl;

    private String twitterUrl;

    private String attendeesUrl;

    private String itemsUrl;

    private String itemLikeUrl;

    private String musicLikeUrl;

    private String extrasUrl;

    private String pushServiceUrl;

    private String playlistUrl;

    private String videoClickUrl;

    private String ustreamUrl;

    private String flagCommentUrl;

    private String categoriesUrl;

    private String searchUrl;

    private String newsDetailUrl;

    private String topUsersUrl;

    private String topUsersLookupUrl;

    private String favoritesUrl;

    private String appDownloadUrl;

    /**
     * Ends with appName. For example, with appName "MyApp" the result is baseUrl + fragment +
     * "/MyApp"; if the asset failed to load, the last segment is the text "null".
     */
    public String getAppDownloadUrl() {
        return baseUrl + appDownloadUrl + "/" + getBandName();
    }

    public String getMusicUrl(String deviceId, String catID) {

        // A category segment is added only for a non-null catID other than "0". For example, catID
        // "7" gives baseUrl + musicUrl + "/<bandId>/<deviceId>/0/7", while "0" or null ends at
        // "/0".
        if (catID != null && !catID.equals("0"))
            return baseUrl + musicUrl + "/" + bandId + "/" + deviceId + "/0/" + catID;
        else
            return baseUrl + musicUrl + "/" + bandId + "/" + deviceId + "/0";
    }

    /**
     * Passing "0" selects the URL without a category segment.
     */
    public String getMusicUrl(String deviceId) {
        return getMusicUrl(deviceId, "0");
    }

    /**
     * musicId comes before deviceId here, unlike getMusicUrl, where deviceId follows bandId.
     */
    public String getMusicDetailUrl(String deviceId, String musicId) {
        return baseUrl + musicDetailUrl + "/" + bandId + "/" + musicId + "/" + deviceId;
    }

    public String getBandUrl(String deviceId) {
        return baseUrl + bandUrl + "/" + bandId + "/" + deviceId + "/plist";
    }

    /**
     * Returned as read from resources, with no baseUrl prefix.
     */
    public String getGrabMusicUrl() {
        return grabMusicUrl;
    }

    public String getCommentsUrl(String type, String contentId, String guid, int page, String deviceId) {
        // Negative page values are codes for named sub-lists: -1 maps to "location", -2 to
        // "photoslocation" and -3 to "photos". Any other value is written in decimal; for example,
        // page 2 gives ".../<guid>/2/<deviceId>".
        String p = "0";
        if (page == -1)
            p = "location";
        else if (page == -2)
            p = "photoslocation";
        else if (page == -3)
            p = "photos";
        else
            try {
                p = (new Integer(page)).toString();
            } catch (Exception e) {
            }
        // type is lowercased, so "News" and "news" give the same URL; a null type throws
        // NullPointerException.
        return baseUrl + commentsUrl + "/" + bandId + "/" + type.toLowerCase() + "/" + contentId + "/" + guid + "/" + p + "/" + deviceId;
    }

    private Hashtable<String, String> loginTypesHash;

    /**
     * Created empty in the constructor and returned as is.
     */
    public Hashtable<String, String> getLoginTypesHash() {
        return loginTypesHash;
    }

    /**
     * URLEncoder.encode form-encodes the credentials so that separators cannot split the path; for
     * example, "a b/c" becomes "a+b%2Fc". deviceId is inserted without encoding.
     */
    public String getCommentsLoginTwitterUrl(String username, String password, String deviceId) {
        return baseUrl + commentsLoginTwitterUrl + "/" + URLEncoder.encode(username) + "/" + URLEncoder.encode(password) + "/" + deviceId;
    }

    public String getCommentsLoginResetTwitterUrl(String deviceId) {
        return baseUrl + commentsLoginTwitterResetUrl + "/" + deviceId;
    }

    /**
     * commentType is lowercased in the same way as in getCommentsUrl.
     */
    public String getCommentsPostUrl(String commentType, String itemId, String parentId, String deviceId) {
        return baseUrl + commentsPostUrl + "/" + bandId + "/" + commentType.toLowerCase() + "/" + itemId + "/" + parentId + "/" + deviceId;
    }

    /**
     * Returned as read from resources, with no baseUrl prefix.
     */
    public String getHomeUrl() {
        return homeUrl;
    }

    public String getHomePicturesUrl(String deviceId) {
        return baseUrl + homePicturesUrl + "/" + bandId + "/" + deviceId + "/plist";
    }

    /**
     * The page number comes before deviceId; for example, page 3 gives baseUrl + newsUrl +
     * "/<bandId>/3/<deviceId>".
     */
    public String getNewsUrl(String deviceId, int pageNum) {
        return baseUrl + newsUrl + "/" + bandId + "/" + pageNum + "/" + deviceId;
    }

    public String getNewsDetailUrl(String deviceId, String newsID) {
        return baseUrl + newsDetailUrl + "/" + bandId + "/" + deviceId + "/" + newsID;
    }

    // With Category
    public String getNewsUrl(String deviceId, int pageNum, String catID) {

        // Uses the newsUrlReal fragment. A catID of "0" omits the category; for example, page 1
        // and catID "4" give ".../<deviceId>/plist/1/4". A null catID takes the second branch, and
        // string concatenation writes the text "null".
        if (catID != null && catID.equals("0"))
            return baseUrl + newsUrlReal + "/" + bandId + "/" + deviceId + "/plist" + "/" + pageNum;
        else
            return baseUrl + newsUrlReal + "/" + bandId + "/" + deviceId + "/plist" + "/" + pageNum + "/" + catID;
    }

    public String getVideosUrl(String deviceId) {
        return baseUrl + videosUrl + "/" + bandId + "/" + deviceId;
    }

    // With Category
    public String getVideosUrl(String deviceId, String catID) {
        // The category form uses videosUrlReal and always appends catID after "/plist".
        return baseUrl + videosUrlReal + "/" + bandId + "/" + deviceId + "/plist" + "/" + catID;
    }

    public String getVideosDetailUrl(String deviceId, String videoId) {
        return baseUrl + videosDetailUrl + "/" + bandId + "/" + videoId + "/" + deviceId;
    }

    public String getPhotosUrl(String deviceId) {
        return baseUrl + photosUrl + "/" + bandId + "/" + deviceId + "/plist";
    }

    // With Category
    // Same as Videos
    public String getPhotosUrl(String deviceId, String catID) {
        // Uses photosUrlReal and always appends catID, like the category form of getVideosUrl.
        return baseUrl + photosUrlReal + "/" + bandId + "/" + deviceId + "/plist" + "/" + catID;
    }

    public String getDiscographyUrl(String deviceId) {
        // Puts a fixed "1" segment before deviceId, while the category form below uses the
        // "/plist/<catID>" layout.
        return baseUrl + discographyUrl + "/" + bandId + "/1/" + deviceId;
    }

    // With Category
    // Same as Photos, Videos
    public String getDiscographyUrl(String deviceId, String catID) {
        return baseUrl + discographyUrl + "/" + bandId + "/" + deviceId + "/plist" + "/" + catID;
    }

    public String getShareUrl(String deviceId) {
        return baseUrl + shareUrl + "/" + bandId + "/" + deviceId;
    }

    /**
     * Returns appName, the name read from the bundled asset.
     */
    public String getBandName() {
        return appName;
    }

    /**
     * Has no bandId or device segments.
     */
    public String getLocationLoggerUrl() {
        return baseUrl + locationLoggerUrl;
    }

    public String getToursUrl(String deviceId) {
        // Ends with a fixed "1" segment; the category form below places that "1" after "plist" and
        // before the category, for example ".../<deviceId>/plist/1/9".
        return baseUrl + toursUrl + "/" + bandId + "/" + deviceId + "/1";
    }

    // With Category
    // Same as Photos, Videos, Discography
    public String getToursUrl(String deviceId, String catID) {
        return baseUrl + toursUrl + "/" + bandId + "/" + deviceId + "/plist/" + "1/" + catID;
    }

    public String getToursDetailUrl(String deviceId, String tourId) {
        return baseUrl + toursDetailUrl + "/" + bandId + "/" + tourId + "/" + deviceId;
    }

    /**
     * Uses bandId and tourId only, with no device segment.
     */
    public String getToursGoingUsers(String tourId) {
        return baseUrl + toursGoingUsersUrl + "/" + bandId + "/" + tourId;
    }

    public String getPostGoingUrl(String deviceId, String showId) {
        // Has no bandId segment, only device and show.
        return baseUrl + postGoingUrl + "/" + deviceId + "/" + showId;
    }

    public String getTwitterAccountUrl(String twitterAccount) {
        return baseUrl + twitterAccountUrl + "/" + twitterAccount;
    }

    public String getPostShowUrl(String showId, String deviceId) {
        // getBandId returns the same bandId field that the other builders use directly.
        return baseUrl + postShowPhotoUrl + "/" + getBandId() + "/" + showId + "/" + deviceId;
    }

    public String getShowPhotosUrl(String showId, String deviceId) {
        return baseUrl + showPhotosUrl + "/" + bandId + "/" + showId + "/" + deviceId;
    }

    public String getAttendeesUrl() {
        return baseUrl + attendeesUrl + "/" + bandId;
    }

    private Hashtable<String, String> mailingListConfiguration;
    /**
     * Keys looked up in mailingListConfiguration by the three boolean checks below.
     */
    public static final String MAILING_LIST_GENRE_CONF_KEY = "hasGenreList";
    public static final String MAILING_LIST_RADIO_CONF_KEY = "hasRadioInput";
    public static final String MAILING_LIST_MOZES_CONF_KEY = "hasMozes";

    public boolean isMaillingListGenreField() {
        // The key must be present, or get returns null and equals throws NullPointerException.
        // Only the exact string "true" counts as enabled, so "TRUE" or "1" are false.
        return mailingListConfiguration.get(MAILING_LIST_GENRE_CONF_KEY).equals(TRUE);
    }

    public boolean isMailingListRadioField() {
        return mailingListConfiguration.get(MAILING_LIST_RADIO_CONF_KEY).equals(TRUE);
    }

    public boolean isMailingListMozes() {
        return mailingListConfiguration.get(MAILING_LIST_MOZES_CONF_KEY).equals(TRUE);
    }

    public String getMailingListPostUrl(String deviceId) {
        return baseUrl + mailingListPostUrl + "/" + bandId + "/" + deviceId;
    }

    /**
     * The country code is lowercased; for example, "US" becomes "us.png". A null country throws
     * inside the try, and null is returned.
     */
    public String getFlagUrl(String country) {
        String ret = null;
        try {
            String s = country.toLowerCase();
            ret = "http://app-vendor.example/img/flags/png/" + s + ".png";
        } catch (Exception e) {
        }
        return ret;
    }

    public String getStoreUrl(String deviceId) {
        return baseUrl + storeUrl + "/" + bandId + "/" + deviceId;
    }


    public String getProfileUrl(String deviceId) {
        return baseUrl + profileUrl + "/" + bandId + "/" + deviceId + "/plist";
    }

    /**
     * Ends with a fixed "1" segment after the device.
     */
    public String getUpdatesUrl(String device) {
        return baseUrl + updatesUrl + "/" + bandId + "/" + device + "/" + "1";
    }

    /**
     * twitterUrl is used without baseUrl; only "/" and the username are appended.
     */
    public String getTwitterAccountUrlByUsername(String username) {
        return twitterUrl + "/" + username;
    }

    /**
     * type is written in decimal, for example ITEM_TYPE_DIRECTORY as "6".
     */
    public String getItemsUrl(String deviceId, int type) {
        return baseUrl + itemsUrl + "/" + bandId + "/" + deviceId + "/" + type;
    }

    /**
     * Same as above with catId appended as a final segment.
     */
    public String getItemsUrl(String deviceId, int type, String catId) {
        return baseUrl + itemsUrl + "/" + bandId + "/" + deviceId + "/" + type + "/" + catId;
    }

    /**
     * Has no bandId segment; the like-URL builder for music below is built the same way.
     */
    public String getItemLikeUrl(String deviceId, String itemId) {
        return baseUrl + itemLikeUrl + "/" + deviceId + "/" + itemId;
    }

    public String getMusicLikeUrl(String deviceId, String musicId) {
        return baseUrl + musicLikeUrl + "/" + deviceId + "/" + musicId;
    }

    public String getExtrasUrl(String deviceId, String extraId) {
        return baseUrl + extrasUrl + "/" + bandId + "/" + deviceId + "/" + extraId;
    }

    /**
     * The push service endpoint includes both band and device segments.
     */
    public String getPushServiceUrl(String deviceId) {
        return baseUrl + pushServiceUrl + "/" + bandId + "/" + deviceId;
    }

    public String getPlaylistUrl(String deviceId) {
        return baseUrl + playlistUrl + "/" + bandId + "/" + deviceId;
    }

    public String getVideoClickUrl(String deviceId, String videoId) {
        return baseUrl + videoClickUrl + "/" + bandId + "/" + videoId + "/" + deviceId;
    }

    public String getUstreamUrl() {
        return baseUrl + ustreamUrl + "/" + bandId;
    }

    public String getFlagCommentUrl(String commentId) {
        return baseUrl + flagCommentUrl + "/" + bandId + "/" + commentId;
    }

    /**
     * The dynamic tabs configure endpoint URL
     * */
    public String getDynamicTabsUrl() {
        // Combines the constant path with baseUrl and bandId; the same pattern is used for the
        // theme URL below.
        return baseUrl + DYNAMIC_TABS_CONFIG_URL + "/" + bandId;
    }

    /**
     * The dynamic theme configure endpoint URL
     * */
    public String getDynamicThemeUrl() {
        return baseUrl + DYNAMIC_THEME_CONFIG_URL + "/" + bandId;
    }

    /**
     * The Categories endpoint of the given controller
     * @param controller	Specifies the controller for which we want the categories
     */
    public String getCategoriesUrl(String controller) {
        // controller is appended unencoded as the last segment.
        return baseUrl + categoriesUrl + "/" + bandId + "/" + controller;
    }

    public String getTopUsersUrl(String deviceId) {
        return baseUrl + topUsersUrl + "/" + bandId + "/" + deviceId;
    }

    public String getTopUsersLookupUrl(String deviceId) {
        return baseUrl + topUsersLookupUrl + "/" + bandId + "/" + deviceId;
    }

    public String getSearchUrl(String query, String section) {
        String url;
        // A null section is replaced by "all", so the URL always has a section segment.
        if (section == null)
            section = "all";
        // Uri.encode percent-encodes the query, so "live show" becomes "live%20show". A null query
        // would throw before the URL is built, because it is the argument being encoded.
        url = baseUrl + searchUrl + "/" + bandId + "/" + section + "/" + Uri.encode(query);
        return url;
    }

    public String getFavoritesUrl(String action, String deviceId, String id) {
        // The action comes before bandId; for example, "index" gives baseUrl + favoritesUrl +
        // "/index/<bandId>/<deviceId>".
        String url = baseUrl + favoritesUrl + "/" + action + "/" + bandId + "/" + deviceId;

        // Only the remove action with a non-null id gets the id segment; for add and index the id
        // argument is ignored. A null action throws NullPointerException.
        if (action.equals(FAVORITE_ACTION_DELETE) && id != null)
            url += "/" + id;

        return url;
    }

    public int getPushServiceSchedule() {

        // Default is 43200000 ms, which is 12 hours.
        int result = PUSH_SERVICE_DEFAULT_CHECK_INTERVAL;

        Map<String, ?> prefs = prefMan.getGeneralPreferences();

        // The stored value must be a String holding a decimal integer. A non-numeric string makes
        // parseInt throw NumberFormatException; for example, "3600000" gives one hour.
        if (prefs.containsKey("push_service_check_interval"))
            result = Integer.parseInt((String) prefs.get("push_service_check_interval"));

        return result;
    }

    public int getListColorEven() {
        // Each colour getter parses its stored string on every call; a null or malformed theme
        // value makes Color.parseColor throw at that point.
        return Color.parseColor(listColorEven);
    }

    public String getListColorEvenString() {
        return listColorEven;
    }

    public int getListColorOdd() {
        return Color.parseColor(listColorOdd);
    }

    public String getListColorOddString() {
        return listColorOdd;
    }

    public int getListColorTextTitle() {
        return Color.parseColor(listTextTitleColor);
    }

    public int getListColorTextBody() {
        return Color.parseColor(listTextColorBody);
    }

    public String getListcolorTextBodyString() {
        return listTextColorBody;
    }

    public int getListColorTextInfo() {
        return Color.parseColor(listTextColorInfo);
    }

    public int getButtonColor() {
        return Color.parseColor(buttonColor);
    }

    public int getBubbleAddCommentColor() {
        return Color.parseColor(bubbleAddCommentColor);
    }

    public int getBubbleNumberOfCommentsColor() {
        return Color.parseColor(bubbleNumberOfCommentsColor);
    }

    public int getButtonTextColor() {
        return Color.parseColor(buttonTextColor);
    }

    public int getNavigationTabColor() {
        return Color.parseColor(navigationTabColor);
    }

    public int getNavigationTabTextColor() {
        return Color.parseColor(navigationTabTextColor);
    }

    public int getPlayButtonOuterColor() {
        return Color.parseColor(playButtonOuterColor);
    }

    public int getPlayButtonInnerColor() {
        return Color.parseColor(playButtonInnerColor);
    }

    public int getPlayButtonCenterColor() {
        return Color.parseColor(playButtonCenterColor);
    }

    public int getListGroupColor() {
        return Color.parseColor(listGroupColor);
    }

    public int getListGroupTextColor() {
        return Color.parseColor(listGroupTextColor);
    }

    public int getWindowBackground() {
        return Color.parseColor(windowBackground);
    }

    /**
     * Returns the opaque value produced by makeColorCorrection, not the raw even list colour.
     */
    public int getTabBackground() {
        return Color.parseColor(tabBackground);
    }

    /**
     * The inactive tab colour as adjusted by makeColorCorrection: opaque, and not brighter than
     * the active one.
     */
    public int getTabBackgroundIntactive() {
        return Color.parseColor(tabBackgroundInactive);
    }

    /**
     * Always the fixed HEADER_COLOR, independent of the theme.
     */
    public int getHeaderColor() {
        return Color.parseColor(HEADER_COLOR);
    }

    public int getPlayerFeedbackContainerColor() {

        // The resource string "false" means there is no custom colour, and the even list colour is
        // used; any other value must parse as a colour.
        return !context.getString(R.string.custom_player_feedback_container_color).equals(FALSE)
                ? Color.parseColor(context.getString(R.string.custom_player_feedback_container_color))
                : Color.parseColor(listColorEven);
    }

    public int getPlayerControlsContainerColor() {

        // Same rule as above, falling back to the odd list colour.
        return !context.getString(R.string.custom_player_controls_container_color).equals(FALSE)
                ? Color.parseColor(context.getString(R.string.custom_player_controls_container_color))
                : Color.parseColor(listColorOdd);
    }

    public int getListSeparatorColor() {
        return Color.parseColor(listSeparatorColor);
    }

    // Notifications

    public boolean isNotificaitonEnabled() {
        // Returns true unconditionally; no preference is consulted.
        return true;
    }

    // Mozes Tiers

    public int getTier() {

        // A debugTier of 0, 1 or 2 overrides the configured tier and is written into the tier
        // field, so the override persists. Any other value, including the default -1, leaves tier
        // unchanged.
        if (debugTier == 0 || debugTier == 1 || debugTier == 2)
            tier = debugTier;

        return tier;
    }

}
