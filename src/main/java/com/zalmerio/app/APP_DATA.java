/*
 * Keeps process-wide values as mutable static fields: whoever learns a value writes it here and
 * any other class reads it, each read getting the last value written, or the start value if
 * nothing has written yet.
 */
package com.zalmerio.app;

/**
 * Run-time values shared by the whole app. Everything is a plain static field that the code sets
 * while it runs; the paths are filled in by DataMgr.getInstance(Context) from the app's files
 * folder, since this holder has no Context of its own.
 */
public class APP_DATA {
	// Where UpdateService saves the downloaded APK (a file path).
	public static String APK_SAVE = "";
	// The APK download URL the update check (task 7) reported.
	public static String APK_URL = "";

	// The chat login id of the signed-in user.
	public static String CHAT_LOGIN_ID = "";
	// The camera cloud access token.
	public static String HAIKANG_TOKEN = "";

	/**
	 * Starts true, so code that reads it before anything sets it treats the network as usable.
	 */
	public static boolean NETWORK_ENABLE = true;
	public static boolean RUN_IN_BACKGROUND = false;

	// The user's data folder (holds Database.db).
	public static String USER_DATA_PATH = "";
	// Folder of downloaded head images; file names are appended directly, so it ends with "/".
	public static String USER_DATA_HEAD = "";
	// Folder of pictures prepared for upload.
	public static String USER_DATA_CACHE_NOTICE = "";
}
