/*
 * Keeps one receiver whose onReceive stores the current network type and, once startDetect has
 * run, sends it to the handler set by the latest getInstance call. startDetect replays a type seen
 * before it, so a broadcast that arrived early is not lost.
 */
package com.zalmerio.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Reports the network type to a Handler as msg.what (NETWORK_TYPE_*), each time a connectivity
 * broadcast arrives once detection has started. Registered at run time for
 * ConnectivityManager.CONNECTIVITY_ACTION; that broadcast is sticky, so registering delivers the
 * current state at once.
 */
public class MyNetHelper extends BroadcastReceiver {
	public static int NETWORK_TYPE_NONE = 0;
	public static int NETWORK_TYPE_WIFI = 1;
	public static int NETWORK_TYPE_MOBILE = 2;

	private static MyNetHelper instance = null;

	private Handler handler;
	private boolean detecting = false;
	// The type seen by the last broadcast; -1 until one arrives.
	private int lastType = -1;

	private MyNetHelper() {
	}

	/**
	 * The one helper; the Handler given last receives the reports.
	 */
	public static MyNetHelper getInstance(Handler handler) {
		if (instance == null) {
			instance = new MyNetHelper();
		}
		instance.handler = handler;
		return instance;
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one still connecting, counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		// Any connected network that is not Wi-Fi, such as Ethernet, is reported as mobile.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_TYPE_WIFI;
		}
		return NETWORK_TYPE_MOBILE;
	}

	/**
	 * Starts reporting. A type already seen by an earlier broadcast is reported once now.
	 */
	public void startDetect() {
		detecting = true;
		// The -1 check skips the replay when no broadcast has arrived yet.
		if (lastType != -1) {
			report(lastType);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		lastType = getNetworkType(context);
		if (detecting) {
			report(lastType);
		}
	}

	private void report(int type) {
		// A null handler drops the report; the type is still kept in lastType.
		if (handler != null) {
			// The type becomes msg.what: 0 none, 1 Wi-Fi, 2 mobile.
			handler.sendEmptyMessage(type);
		}
	}
}
