/*
 * Wraps android.util.Log behind one process-wide static switch, so each method here writes nothing
 * unless debugging has been turned on.
 */
package com.zalralor.helpers;

import android.util.Log;

public class Logger {
    /**
     * Starts as false. Because it is public and static, it can also be set directly, without
     * setDebug.
     */
    public static boolean isDebugOn = false;

    public static void logd(String TAG, String message) {
        // check for conditions
        if (isDebugOn) {
            // display log
            Log.d(TAG, message) ;
        }
    }

    
    public static void loge(String TAG, String message) {
        // check for conditions
        if (isDebugOn) {
            // display log
            Log.e(TAG, message) ;
        }
    }

    public static void logse(String TAG, StackTraceElement[] trace) {
    	if (isDebugOn) {
    		// Writes one log line per stack frame. trace must be non-null whenever debugging is
    		// on.
    		for (int i = 0; i < trace.length; i++){
    			Log.e(TAG, String.valueOf(trace[i]));
    		}
    	}
    }
    
    public static void logsd(String TAG, StackTraceElement[] trace) {
    	if (isDebugOn) {
    		for (int i = 0; i < trace.length; i++){
    			Log.d(TAG, String.valueOf(trace[i]));
    		}
    	}
    }
    
    public static void setDebug(boolean isDebugOn) {
		Logger.isDebugOn = isDebugOn;
	}
    
    public static boolean isDebugOn() {
    	return isDebugOn;
    }
}
