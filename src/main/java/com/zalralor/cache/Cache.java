/*
 * Maps each URL to a file named by the hex MD5 of its UTF-8 bytes, downloads it there when it is
 * missing or when a refresh is asked for, and decodes it with BitmapFactory. Every call runs on
 * the calling thread and waits for the network and the disk.
 */
package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.streaming.DownloadThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * Synchronous image cache: raw image files under cacheDir/images, named after the MD5 of the URL.
 */
public class Cache {

	public static final String TAG = Cache.class.getName();

	private static final String IMAGES_DIR = "images";

	/**
	 * Null when the URL is null, the file cannot be named, the download fails or the bytes do not
	 * decode.
	 */
	public static Bitmap getImage(String url, Context context, boolean refresh) {
		File file = getStoredFile(url, context, refresh);
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static Drawable getDrawable(String url, Context context, boolean refresh) {
		Bitmap bitmap = getImage(url, context, refresh);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getLauncherDrawable(String url, Context context) {
		return getDrawable(url, context, false);
	}

	/**
	 * Looks only at the disk and never downloads.
	 */
	public static boolean exists(String url, Context context) {
		File file = getFile(url, context);
		return file != null && file.exists();
	}

	/**
	 * Downloads the file first when it is not on disk yet.
	 */
	public static String getImagePath(String url, Context context) {
		File file = getStoredFile(url, context, false);
		return file == null ? null : file.getAbsolutePath();
	}

	public static Bitmap getImageByCachePath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The result of delete is ignored, so a file that was never cached is no error.
	 */
	public static void clearCachedImage(String url, Context context) {
		File file = getFile(url, context);
		if (file != null) {
			file.delete();
		}
	}

	public static void clearLivestreamCache(Context context) {
		// The path is the cache dir string with SAVE_DIR appended directly, so SAVE_DIR needs its
		// own leading separator; listFiles gives null when the directory does not exist.
		File[] files = new File(context.getCacheDir() + DownloadThread.SAVE_DIR).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getFile(String url, Context context) {
		if (url == null) {
			return null;
		}
		try {
			// MD5 gives 16 bytes, so each name has 32 hex digits.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// The mask turns each byte into 0 to 255, so it prints as exactly two digits; byte
				// 10 gives "0a".
				name.append(String.format("%02x", b & 0xFF));
			}
			return new File(new File(context.getCacheDir(), IMAGES_DIR), name.toString());
		} catch (Exception e) {
			Logger.loge(TAG, "Cannot name cache file for " + url + ": " + e);
			return null;
		}
	}

	private static File getStoredFile(String url, Context context, boolean refresh) {
		File file = getFile(url, context);
		// A cached file with refresh false is returned without any network call. With refresh
		// true, or no file, it is downloaded again, and a failed download returns null.
		if (file == null || ((refresh || !file.exists()) && !download(url, file, context))) {
			return null;
		}
		return file;
	}

	private static boolean download(String url, File file, Context context) {
		URLConnection connection = HttpClient.getInstance(context).makeUrlConnection(url);
		if (connection == null) {
			return false;
		}
		try {
			// Creates the images directory on the first download.
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			Logger.loge(TAG, "Download of " + url + " failed: " + e);
			// Removes the partly written file so exists and later calls never take a truncated
			// image for a cached one.
			file.delete();
			return false;
		} finally {
			// Runs on success and failure alike.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}
}
