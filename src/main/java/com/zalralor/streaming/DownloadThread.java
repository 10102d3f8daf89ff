package com.zalralor.streaming;

import android.content.Context;
import android.os.Handler;

import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * This class does the work actually downloading the URL called. The data is stored in a local file.
 */
public class DownloadThread extends Thread {
	public static final String TAG = DownloadThread.class.getName();
	/**
	 * Bytes that must be written to the file before the playback callback is posted, about 160 KB.
	 */
	public static final int BUFFER_BEFORE_PLAY = 160000;
	public static final String SAVE_DIR = "/livestream";
	private long currPos = 0;
	private URLConnection connection;
	private String fileName;
	private File dir, file;
	private Context context;
	private boolean done = false, notified = false;
	private DataRow item;
	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds this object,
	 * so the callback runs there and not on the download thread; build it on a thread that has a
	 * Looper.
	 */
	public Handler handler = new Handler();
	private Runnable callback;
	/**
	 * The stream behind the descriptor getFd handed out last, kept so that it is not finalized
	 * (closing that descriptor) while a player takes it, and closed by the next getFd.
	 */
	private FileInputStream fis;
	
	/**
	 * Instantiates a new download thread.
	 *
	 * @param context The context used to obtain the cache directory.
	 * @param item The DataRow instance which contains the URL and the GUID the file is named after.
	 * @param callback The Runnable instance that should be called at the point enough data has been downloaded to start playback.
	 */
	public DownloadThread(Context context, DataRow item, Runnable callback) {
		this.callback = callback;
		this.context = context;
		this.item = item;
		HttpClient client = HttpClient.getInstance(context);
		connection = client.makeUrlConnection(item.getValue("url"));
		build_file_name();
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			int count = 0;
			InputStream instream = connection.getInputStream();
			
			// done is checked only after each read returns, so a call to done() from another
			// thread stops the copy at the next 1 KB chunk, not at once.
			while ((count = instream.read(buff)) != -1 && !done) {
				outStream.write(buff, 0, count);
				currPos += count;
				
				// notified makes the callback post at most once per download. A file shorter than
				// the threshold never triggers it.
				if( currPos >= BUFFER_BEFORE_PLAY && !notified) {
					// The callback runs one second after the threshold is crossed, while writing
					// goes on.
					handler.postDelayed(callback, 1000);
					notified = true;
				}
			}
			
			instream.close();
			outStream.close();
			outStream.flush();
		} catch (Exception e) {}
		// Reached after normal end or any failure, so isDone() turns true in both cases and
		// failures are not reported.
		done();
	}

	/**
	 * Builds the file name.
	 */
	public void build_file_name() {
		// getName() keeps only the last path segment, so a guid with separators cannot place the
		// file outside the save directory.
		fileName = new File(item.getValue("guid")+".mp3").getName();
		// Files go under the app cache directory, which the system may clear.
		dir = new File( context.getCacheDir() + SAVE_DIR );
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	/**
	 * Flags this as done which will cause the download to stop.
	 */
	public void done() {
		done = true;
	}
	
	/**
	 * Check if the instance has finished, either because the download ended
	 * or because it was stopped.
	 *
	 * @return true, if this is done
	 */
	public boolean isDone() {
		return done;
	}
	
	/**
	 * Gets the path to the file that is being downloaded.
	 *
	 * @return the path as a string
	 */
	public String getPath() {
		return file.getAbsolutePath();
	}
	
	/**
	 * Gets the file descriptor of the streaming file used to assist players
	 * in reading the file.
	 *
	 * @return the FileDescriptor instance, if one can be obtained, null otherwise
	 */
	public FileDescriptor getFd() {
		FileDescriptor fd = null;
		try {
			if (fis != null) fis.close();
			fis = new FileInputStream(file);
			fd = fis.getFD();
		} catch (Exception e) {}
		return fd;
	}
	
	/**
	 * Gets the curr pos.
	 *
	 * @return the curr pos in bytes downloaded so far
	 */
	public long getCurrPos() {
		return currPos;
	}
}
