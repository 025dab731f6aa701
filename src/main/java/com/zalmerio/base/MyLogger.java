/*
 * Wraps android.util.Log so each call site passes its own debug switch.
 */
package com.zalmerio.base;

import android.util.Log;

/**
 * Log lines go out only when the caller's debug flag is on; errors always go out.
 */
public class MyLogger {

	public static void d(boolean debug, String tag, String msg) {
		if (debug) {
			// Concatenating with "" hands Log the text "null" when msg is null.
			Log.d(tag, "" + msg);
		}
	}

	public static void i(boolean debug, String tag, String msg) {
		if (debug) {
			Log.i(tag, "" + msg);
		}
	}

	public static void e(boolean debug, String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
