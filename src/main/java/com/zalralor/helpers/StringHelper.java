/*
 * Static string utilities: literal placeholder substitution through replaceValues, which the
 * template builders chain, plus splitting helpers, small transforms and an HTML page wrapper
 * colored from ConfigurationManager.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.util.StringTokenizer;

public class StringHelper {
	public static final String TAG = StringHelper.class.getName();
	public static final int LAST_SEGMENT = -1;
	
	public static String capitalize(String str) { 
		// Example: "hELLO" becomes "Hello". An empty string is returned as is, and null throws.
		return str.length() == 0 ? str : str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase(); 
	}
	
	public static String removeSpaces(String str){
		// Only the space character separates tokens, so "a b  c" gives "abc" while tabs and
		// newlines stay.
		StringTokenizer st = new StringTokenizer(str, " ", false);
		String t = "";
		while(st.hasMoreElements())
			t += st.nextElement();
		return t;
	}
	
	/**
	 * Split the string into an array and get the required index
	 * 
	 * @param str the string to split
	 * @param delimiter the split pattern
	 * @param index the required index, or LAST_SEGMENT for the last part
	 */
	public static String getSplitStringPart(String str, String delimiter, int index){
		// delimiter is a regular expression, and trailing empty parts are dropped, so "a/b/" with
		// LAST_SEGMENT yields "b". An out-of-range index yields null because the exception is
		// caught.
		String[] temp = str.split(delimiter);
		String result = null;
		try{
			if(index == LAST_SEGMENT){
				result = temp[temp.length - 1];
			}else{
				result = temp[index]; 
			}
		}catch(Exception e){
		}
		return result;
	}
	
	public static String[] explode(String str, String delimiter){
		return str.split(delimiter);
	}

	public static String replaceValues(String template, String searchFor, String replaceWith) {
		// Replacement is literal, not regex. A null replaceWith leaves the placeholder in the
		// text.
		if(replaceWith != null)
			return template.replace(searchFor, replaceWith);
		else
			return template;
	}

	public static String getHtmlPage(String template, ConfigurationManager confMan) {
		// substring(3) drops the first three characters of each configured color before the # is
		// added. template is inserted without escaping.
		String newData = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><style type=\"text/css\">body{ background-color: #"+ confMan.getListColorOddString().substring(3) +";}p{font-size:14px; color: #" + confMan.getListcolorTextBodyString().substring(3) + ";}</style><title> </title></head><body><p>$replace$</p></body></html>";
		return  replaceValues(newData, "$replace$", template);
	}

	public static String constructNewsDetail(String template, String totalComments, String commentLabel,
			String title, String fullPost, String timeAgo, String postedLabel) {
		// The replacements run in this order, so a value containing a later placeholder is
		// replaced too: a title holding $fullpost$ receives fullPost.
		template = replaceValues(template, "$total_comments$", totalComments);
		template = replaceValues(template, "$commentlabel$", commentLabel);
		template = replaceValues(template, "$title$", title);
		template = replaceValues(template, "$fullpost$", fullPost);
		template = replaceValues(template, "$timeago$", timeAgo);
		template = replaceValues(template, "$postedlabel$", postedLabel);
		return template;
	}

	public static String constructAboutPage(String template, String copyRight, Context context) {
		template = replaceValues(template, "$appname$",  ConfigurationManager.getConfig(context).getAppName());
		template = replaceValues(template, "$copyright$", copyRight);
		return template;
	}

	public static String getFileExtension(String file) {
		int whereDot = file.lastIndexOf('.');
		// Needs a dot that is neither the first nor the last character: "a.jpg" gives "jpg", while
		// ".hidden", "name." and "name" give an empty string.
		if(0 < whereDot && whereDot <= file.length() - 2 )
		    return file.substring(whereDot+1);
		else return "";
	}
}
