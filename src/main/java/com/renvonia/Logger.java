package com.renvonia;

import android.util.Log;

/**
 * Debug log of the app; silent in release builds. Safe from any thread and never throws.
 */
public class Logger {

	private static final String TAG = "RenvoNia";

	public static void l(String msg) {
		// Release builds return here, before anything is passed to Log.
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			// A null message is logged as the text "null".
			Log.d(TAG, msg == null ? "null" : msg);
		} catch (Exception e) {
		}
	}
}
