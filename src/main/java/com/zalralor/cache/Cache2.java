/*
 * Coordinates feed loading by URL. Each request is keyed by url.hashCode(), which also names the
 * cache file in the app's files directory. If a cached file exists, a disk thread reads it first,
 * and when that read ends, whether it succeeds or fails, a network thread refreshes the data. If
 * there is no file, or a fresh copy is asked for, only the network thread runs. A key's listeners
 * are removed as soon as a result or error is delivered, so the network refresh after a disk hit
 * reaches only listeners registered since.
 */
package com.zalralor.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class Cache2 {
	
	public static final String TAG = Cache2.class.getName();
	
	/**
	 * Created lazily by getInstance; being public, it can also be read or replaced from outside.
	 */
	public static Cache2 cache2;

	/**
	 * Overwritten by every getFeed call, and the threads and clearCachedFeed use the latest value,
	 * so clearCachedFeed needs getFeed to have run first.
	 */
	private Context context;
	// will contain all network threads which are running currently
	private Hashtable<Integer, Thread> runningNetworkThreads = new Hashtable<Integer, Thread>();
	// will contain all disk threads which are running currently
	private Hashtable<Integer, Thread> runningDiskThreads = new Hashtable<Integer, Thread>();
	// will contain all the listeners for different data requests
	private HashMap<Integer, ArrayList<OnDataReadyListener>> listeners = new HashMap<Integer, ArrayList<OnDataReadyListener>>();
	
	public static Cache2 getInstance() {
		if(cache2 == null) {
			cache2 = new Cache2();
		}
        return cache2;
	}
	
	/**
	 * The type string picks the data model in the network thread and is handed to error callbacks.
	 */
	public void getFeed(String url, Context context, boolean isFreshCopy, String type, OnDataReadyListener listener) {
		this.context = context;
		
		// Two URLs with the same hashCode share one key, file, thread slot and listener list.
		Integer key = url.hashCode();
		addListener(key, listener);
		
		if(isFreshCopy) {
			// Deletes the cached file and drops any network-thread entry for this key, so the
			// following start always spawns a new thread, even while an older one is still
			// running.
			clearCachedFeed(key);
			startNetworkThread(url, type, key, true);
		} else {
			// check if the feed exists in cache
			String filename = String.valueOf(url.hashCode());
			String path = context.getFilesDir().getAbsolutePath();
			String fullPath = path + "/" + filename;
			File file = new File(fullPath);
			
			if (file.exists()) {
				startDiskThread(url, type, key);
			} else {
				startNetworkThread(url, type, key, true);
			}
		}
	}
	
	/**
	 * Returns true only when the file existed and was deleted, and false when there was no file.
	 */
	public boolean clearCachedFeed(Integer key) {
		if(runningNetworkThreads.containsKey(key)) {
			runningNetworkThreads.remove(key);
		}
		String filename = String.valueOf(key);
		String path = context.getFilesDir().toString();
		File feed = new File(path + "/" + filename);
		return (feed.exists()) ? feed.delete() : false;
	}
	
	private void startDiskThread(String url, String parent, Integer key) {
		// An existing entry means a disk read for this key is running, so the new request only
		// adds its listener and waits for that read.
		if(!runningDiskThreads.containsKey(key)) {
			CacheThreadDisk diskReadingThread = new CacheThreadDisk(url, context, parent, new OnDiskCacheListener(), key);
			runningDiskThreads.put(key, diskReadingThread);
			diskReadingThread.start();
		}
	}
	
	private void startNetworkThread(String url, String parent, Integer key, boolean submitCallback) {
		if(!runningNetworkThreads.containsKey(key)) {
			CacheThreadNetwork netowrkThread = new CacheThreadNetwork(url, context, parent, new OnNetworkCacheListener(), key, submitCallback);
			runningNetworkThreads.put(key, netowrkThread);
			netowrkThread.start();
		}
	}
	
	/**
	 * Synchronized with takeListeners because callbacks arrive on worker threads. The same
	 * listener added twice for one key is kept once.
	 */
	private synchronized void addListener(Integer key, OnDataReadyListener listener) {
		if (listeners.containsKey(key)) {
			ArrayList<OnDataReadyListener> al = listeners.get(key);
			if (!al.contains(listener)) {
				al.add(listener);
			}
		} else {
			ArrayList<OnDataReadyListener> data = new ArrayList<OnDataReadyListener>();
			data.add(listener);
			listeners.put(key, data);
		}
	}
	
	private class OnDiskCacheListener implements OnDiskCacheReadyListener {
		
		@Override
		public void onCacheError(Exception e, String url, String parent, Integer key) {
			runningDiskThreads.remove(key);
			callListenerOnDataError(key, e, parent);
			// the network thread is started once the disk thread has
			// finished, whether the disk read succeeded or failed
			startNetworkThread(url, parent, key, true);
		}

		@Override
		public void onCacheReady(Object dataObject, String url, String parent, Integer key) {
			runningDiskThreads.remove(key);
			callListenerOnDataReay(key, dataObject);
			startNetworkThread(url, parent, key, true);
		}
	}
	
	private class OnNetworkCacheListener implements OnNetworkCacheReadyListener {
		
		@Override
		public void onCacheError(Exception e, Integer key, String url, String parent) {
			runningNetworkThreads.remove(key);
			callListenerOnDataError(key, e, parent);
		}

		@Override
		public void onCacheReady(Object dataObject, Integer key, String url) {
			runningNetworkThreads.remove(key);
			callListenerOnDataReay(key, dataObject);
		}
	}
	
	/**
	 * Each listener of the key is called with both error overloads, then unregistered.
	 */
	private void callListenerOnDataError(Integer key, Exception e, String parent) {
		for (OnDataReadyListener item : takeListeners(key)) {
			item.onDataError(e);
			item.onDataError(e, parent);
		}
	}

	/**
	 * Listeners are taken out of the map before the loop, so one that registers again during its
	 * own callback waits for the next result.
	 */
	private void callListenerOnDataReay(Integer key, Object dataObject) {
		for (OnDataReadyListener item : takeListeners(key)) {
			item.onDataReady(dataObject);
		}
	}

	/**
	 * Returns an empty list when no listener is registered, so the callers' loops do nothing.
	 */
	private synchronized ArrayList<OnDataReadyListener> takeListeners(Integer key) {
		ArrayList<OnDataReadyListener> al = listeners.remove(key);
		return (al != null) ? al : new ArrayList<OnDataReadyListener>();
	}
}
