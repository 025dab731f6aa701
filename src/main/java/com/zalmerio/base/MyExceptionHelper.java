/*
 * Writes an exception's text and stack trace to the log as a warning.
 */
package com.zalmerio.base;

import android.util.Log;

public class MyExceptionHelper {
	private static final String TAG = "MyExceptionHelper";

	public static void printStackTrace(Exception e) {
		Log.w(TAG, "" + e, e);
	}
}
