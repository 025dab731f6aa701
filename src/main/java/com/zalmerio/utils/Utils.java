/*
 * Checks a class name against the system's running-service list, comparing full class names
 * exactly.
 */
package com.zalmerio.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utils {

	/**
	 * Whether a service of this class (full name) is running.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE places no cap on the list; recent Android versions list only the app's
		// own services.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (service.service != null && className.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
}
