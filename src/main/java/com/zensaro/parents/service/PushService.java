package com.zensaro.parents.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;

import java.lang.reflect.Field;

/**
 * Started (never bound) service that brings pushed messages to the app. While it runs, its
 * MessageThread keeps TaskService alive (TaskService in turn starts it again when destroyed).
 */
public class PushService extends Service {
	private static final boolean DEBUG = false;
	private static final String TAG = ".PushService";

	private MessageThread messageThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLogger.d(DEBUG, TAG, "onCreate");

		// MessageThread keeps only the service, as the context of its check and start.
		messageThread = new MessageThread(null, null, this, null);
		new Thread(messageThread).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLogger.d(DEBUG, TAG, "onDestroy");

		// MessageThread has no stop of its own: its loop flag is cleared so that the thread ends
		// with the service (a new one starts with the next onCreate).
		try {
			Field isGettingMsg = MessageThread.class.getDeclaredField("isGettingMsg");
			isGettingMsg.setAccessible(true);
			isGettingMsg.setBoolean(messageThread, false);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}
}
