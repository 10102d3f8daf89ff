/*
 * Shares content items in three ways: an ACTION_SEND chooser carrying a generated message, a form
 * POST to the configured share web service, and a prefilled calendar event. email calls makeBody,
 * which builds the message text around the app download URL from the ConfigurationManager the
 * constructor loads into confMan. shareTwitter reads the stored username and password through
 * PreferenceManager and returns the service's response text.
 */
package com.zalralor.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalralor.app_854.R;
import com.zalralor.models.DataRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SharingHelper {
	public static final String TAG = SharingHelper.class.getName();
	public static final int SHARING_OPTION_TWITTER  = 0;
	public static final int SHARING_OPTION_MESSAGE  = 1;
	public static final int SHARING_OPTION_SHARE =  1;
	public static final int SHARING_OPTION_SAVE =  0;
	public static final int SHARING_OPTION_CALENDAR =  2;
	public static final String SHARE_TYPE_JPEG = "image/jpeg";
	public static final String SHARE_TYPE_DEFAULT = "text/html";
	private ConfigurationManager confMan;
	private Context context;

	public SharingHelper(Context context){
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
	}
	
	public void email(CharSequence bandName, CharSequence item,
			String type, String itemType, String attachments) {

		Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_SEND);
	    // type is the MIME type, such as SHARE_TYPE_JPEG or SHARE_TYPE_DEFAULT, that receiving
	    // apps are matched against.
	    intent.setType(type);
	    String body = makeBody(item, bandName);
	    String subject = "";
	    // Maps the section name to a subject prefix; for example "Photos" with band "Echo" gives
	    // "Photo from the Echo Android App". An unmatched name leaves the prefix empty, so the
	    // subject begins " from the". itemType must be non-null.
	    if(itemType.equals("Music")){
	    	subject = "Track";
	    }else if(itemType.equals("News")){
	    	subject = "News";
	    }else if(itemType.equals("Photos")){
	    	subject = "Photo";
	    }else if(itemType.equals("Discography")){
	    	subject = "Disc";
	    }
	    subject +=  " from the " + bandName + " Android App";

	    intent.putExtra(Intent.EXTRA_TEXT, body);
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    if(attachments != null)
	    	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachments));
	    try {
	        context.startActivity(Intent.createChooser(intent, bandName + " " + item));
	    } catch(ActivityNotFoundException ex) {
	    	ex.printStackTrace();
	        Toast.makeText(context, context.getString(R.string.error_could_not_share), Toast.LENGTH_SHORT).show();
	    }
	}

	public String shareTwitter(String deviceId, String shareType, CharSequence body, CharSequence itemTitle, String itemId) { 
		String ret = null;
		PreferenceManager prefMan = new PreferenceManager(context);
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		
		HttpClient httpClient = HttpClient.getInstance(context);
		String webservice_url = confMan.getShareUrl(deviceId);

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add( new BasicNameValuePair("post_type", "twitter"));
		postParameters.add( new BasicNameValuePair("share_type", shareType));
		postParameters.add( new BasicNameValuePair("app_title", confMan.getAppName()));
		postParameters.add( new BasicNameValuePair("item_title", itemTitle.toString()));
		postParameters.add( new BasicNameValuePair("twitterusername", prefMan.getStringPreference(PreferenceManager.PREFERENCE_TWITTER_USERNAME)));
		postParameters.add( new BasicNameValuePair("twitterpassword", prefMan.getStringPreference(PreferenceManager.PREFERENCE_TWITTER_PASS)));
		
		// item_guid is sent only when an item id is given. The username and password fields are
		// always sent, even when the stored values are null.
		if(itemId != null){
			postParameters.add( new BasicNameValuePair("item_guid", itemId));
		}
		// Returns whatever postRequest gives back for the share URL built from deviceId.
		ret = httpClient.postRequest(webservice_url, postParameters);
		return ret;
	}

	public void createCalendarEvent(DataRow tour, Context context) {
		try{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// NEW_TASK lets this start from a non-activity context. The context parameter is used
			// here, not the field.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", tour.getValue("venue"));
			intent.putExtra("description", tour.getValue("body"));
			String whatWhere = tour.getValue("address");
			intent.putExtra("eventLocation", whatWhere);
			long currTime = System.currentTimeMillis();
			SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timestamp must match yyyy-MM-dd HH:mm:ss and is read in the device's default
			// time zone. Any mismatch throws, the catch below swallows it, and no event screen
			// opens.
			Date date = fomatter.parse(tour.getValue("timestamp"));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			long calTimeStart = cal.getTimeInMillis() - currTime + currTime;
			// 7200000 ms is two hours, so every event gets a fixed two-hour length.
			long calTimeEnd = calTimeStart + 7200000;
			intent.putExtra("beginTime", calTimeStart);
			intent.putExtra("endTime",  calTimeEnd);
			context.startActivity(intent);
		}catch(Exception e){
			
		}
	}

	private String makeBody(CharSequence item, CharSequence bandName){
		// Stays empty if the config lookup throws, and the body is still built.
		String storeUrl = "";
		try{
			storeUrl = confMan.getAppDownloadUrl();
			// Spaces in the URL become underscores, so "a b" becomes "a_b".
			storeUrl = StringHelper.replaceValues(storeUrl, " ", "_");
		}catch(Exception e){
			
		}
	    return "Hi,\nI just found: " + item + " from the "
	    		   + bandName + " Android App and thought you'd enjoy it.\n "
	    		   + "Download the " + bandName + " Android App from Bandstand Apps. \n "
	    		   + storeUrl;
	}
	
}
