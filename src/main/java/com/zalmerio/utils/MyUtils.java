/*
 * Small stateless Android helpers: the shared preferences file, blank checks, MD5 hex, screen size
 * in pixels, a running-service check that hands off to Utils, and intents that open the dialer or
 * SMS editor. Each method stands alone and keeps nothing between calls.
 */
package com.zalmerio.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.security.MessageDigest;

public class MyUtils {

	/**
	 * The app's one preferences file, "data"; some classes also open it directly by that name.
	 */
	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * True for null, for text of spaces only, and for "null" (what `"" + x` gives when x is
	 * missing).
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0 || str.equals("null");
	}

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a signed byte such as -1 into 255, so %02x prints "ff" and every
				// byte gives exactly two digits.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			// The checked exceptions of the digest and the encoding are rethrown unchecked, so
			// callers need no try.
			throw new RuntimeException(e);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Whether a service of this class (full name) is running.
	 */
	public static boolean isServiceWork(Context context, String className) {
		return Utils.isServiceRunning(context, className);
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void makePhoneCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// NEW_TASK lets a context that is not an activity start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the SMS editor addressed to the number.
	 */
	public static void callSMSUI(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void copyTextToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
