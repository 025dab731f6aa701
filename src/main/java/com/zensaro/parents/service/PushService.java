package com.zensaro.parents.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started (never bound) service that brings pushed messages to the app.
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
