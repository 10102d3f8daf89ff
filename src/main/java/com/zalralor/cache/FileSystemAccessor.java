/*
 * Serializes objects to and from private files in the app's files directory through one shared
 * instance, whose methods are synchronized on it. A read sets isReading, and on exit clears it and
 * wakes threads waiting on the instance. The listed I/O and class-lookup exceptions are swallowed,
 * and the read returns null.
 */
package com.zalralor.cache;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();

	private static FileSystemAccessor instance;
	private boolean isReading = false;
	
	public static FileSystemAccessor getInstance() {
		if(instance == null) {
			instance = new FileSystemAccessor();
		}
		return instance;
	}
	
	public synchronized Object getReadFileToObject(Context context, String filename) {
		try {
			isReading = true;
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch(StreamCorruptedException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} finally {
			isReading = false;
			notifyAll();
		}
		return null;
	}
	
	// save object to disk
	public synchronized void putObjectToFile(Context context, String filename, Object data) {
		try {
			if(isReading == true) {
				wait();
			} else {
				// MODE_PRIVATE overwrites any existing file of that name, so each save leaves only
				// the latest object.
				ObjectOutputStream objStream = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
				objStream.writeObject(data);
				objStream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}
	
	
}
