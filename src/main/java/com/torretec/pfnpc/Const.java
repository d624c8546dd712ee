/*
 * Holds the log tag and a debug flag that together gate log output, plus store identifiers with
 * STORE fixed to AMAZON.
 */
package com.torretec.pfnpc;

import android.util.Log;

public class Const {
	
	public static String TAG = "NPC";
	public static boolean DEBUG = true;
	
	public static void log(String logString) {
		if(DEBUG)
			Log.d(TAG, logString);
	}
	
	// Store identifiers
	public static final int GOOGLE = 1;
	public static final int AMAZON = 2;
	public static final int STORE = AMAZON;
	
}
