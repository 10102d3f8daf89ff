/*
 * Opens URL connections with a 15 s connect and 30 s read timeout, reads the whole response as
 * UTF-8 and disconnects. The public methods catch every error, log it and return null, so null
 * means failure; for HTTP the failure includes error status codes, since getInputStream throws on
 * them.
 */
package com.zalralor.helpers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Shared HTTP helper; every request opens its own connection, so it can be used from any thread.
 */
public class HttpClient {
	public static final String TAG = HttpClient.class.getName();

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static HttpClient instance;

	/**
	 * Synchronized so threads calling this at the same time share one instance.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public String makeHttpGetRequestGetString(String url) {
		try {
			return readResponse(openConnection(url));
		} catch (Exception e) {
			Logger.loge(TAG, "GET " + url + " failed: " + e);
			return null;
		}
	}

	public String postRequest(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair param : params) {
				// Puts '&' between pairs but not before the first.
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as empty, so name "a" with no value gives "a=".
				String value = param.getValue() == null ? "" : param.getValue();
				// Names and values are form-encoded as UTF-8; "a b" becomes "a+b".
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			// The cast means only http and https URLs work here; others throw, and the catch
			// returns null.
			HttpURLConnection connection = (HttpURLConnection) openConnection(url);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Content-Length is the byte count, not the character count, and has to be set before
			// the output stream is opened.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(connection);
		} catch (Exception e) {
			Logger.loge(TAG, "POST " + url + " failed: " + e);
			return null;
		}
	}

	public URLConnection makeUrlConnection(String url) {
		try {
			return openConnection(url);
		} catch (IOException e) {
			Logger.loge(TAG, "Bad url " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Sets the timeouts in milliseconds; nothing connects until a stream is asked for.
	 */
	static URLConnection openConnection(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}

	/**
	 * Errors reach the caller, but the stream is closed and the connection disconnected in every
	 * case.
	 */
	static String readResponse(URLConnection connection) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			try {
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
