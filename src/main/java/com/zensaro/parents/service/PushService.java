/*
 * Runs two threads for as long as the service lives: MessageThread, and a long-poll loop that
 * turns each pushed message into a queued ServiceTask. onCreate starts both threads and onDestroy
 * stops both. The two volatile fields are the only state the poll loop and onDestroy share.
 * pollPushes reads the signed-in user from the preferences before every round, so a logout or a
 * new login takes effect on the next poll without restarting the service.
 */
package com.zensaro.parents.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmerio.app.APP_DEFINE;
import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.MyInformationTypes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started (never bound) service that brings pushed messages to the app. While it runs, its
 * MessageThread keeps TaskService alive (TaskService in turn starts it again when destroyed).
 */
public class PushService extends Service {
	private static final boolean DEBUG = false;
	private static final String TAG = ".PushService";

	private MessageThread messageThread = null;

	// The long poll of the server's pushes (while the service lives) and its call under way.
	private volatile boolean isPolling = false;
	/**
	 * Holds a value only while a poll's request is open, so that onDestroy can disconnect it and
	 * end a blocked read at once.
	 */
	private volatile HttpURLConnection pollConnection = null;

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

		isPolling = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				pollPushes();
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the intent is not
		// used.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLogger.d(DEBUG, TAG, "onDestroy");

		// MessageThread has no stop of its own: its loop flag is cleared so that the thread ends
		// with the service (a new one starts with the next onCreate).
		try {
			// The field is looked up by name. If it is missing, the exception is only logged and
			// the thread keeps looping.
			Field isGettingMsg = MessageThread.class.getDeclaredField("isGettingMsg");
			isGettingMsg.setAccessible(true);
			isGettingMsg.setBoolean(messageThread, false);
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}

		// The flag is cleared before the connection is read. poll stores its connection before
		// checking the flag, so either this code sees the connection and disconnects it, or poll
		// sees the cleared flag and returns "[]" without reading.
		isPolling = false;
		HttpURLConnection connection = pollConnection;
		if (connection != null)
			connection.disconnect();
	}

	/**
	 * While a user is logged in (CurUserInfo), long-polls the server for what is pushed to the user and hands each
	 * message on as its task with the message's bytes in "Data": chat 20 -> 23, watch chat 331 -> 24, group chat
	 * 337 -> 25, notice 315 -> 36.
	 */
	private void pollPushes() {
		while (isPolling) {
			JSONArray messages = null;
			try {
				String curUserInfo = MyUtils.getSharedPreference(this).getString("CurUserInfo", "");
				if (!MyUtils.isBlank(curUserInfo)) {
					String userCode = new JSONObject(curUserInfo).getString("UserCode");
					// The Wait value of 20000 is below poll's 30000 ms read timeout.
					messages = new JSONArray(poll(APP_DEFINE.SERVICE_PATH + "push?UserCode=" + URLEncoder.encode(userCode, "UTF-8") + "&Wait=20000"));
				}
				for (int i = 0; messages != null && isPolling && i < messages.length(); i++) {
					JSONObject message = messages.getJSONObject(i);
					int type = message.getInt("Type");
					// Types other than these four give taskID 0 and are dropped.
					int taskID = type == MyInformationTypes.Chat ? ServiceTask.CHATMSG_GET
							: type == MyInformationTypes.WatchChat ? ServiceTask.WATCHMSG_GET
							: type == MyInformationTypes.ParentsGroupChat ? ServiceTask.GROUPMSG_GET
							: type == MyInformationTypes.PushMessage ? ServiceTask.PUSHMSG_GET : 0;
					if (taskID > 0) {
						Map<String, Object> params = new HashMap<String, Object>();
						// Only the Data object is passed on, as the UTF-8 bytes of its JSON text.
						params.put("Data", message.getJSONObject("Data").toString().getBytes("UTF-8"));
						List<ServiceTask> taskList = new ArrayList<ServiceTask>();
						taskList.add(new ServiceTask(taskID, params));
						TaskService.AddToTaskQuene(true, taskList);
					}
				}
			} catch (Exception e) {
				// Errors after onDestroy, such as the read that the disconnect breaks, are
				// expected and are not logged.
				if (isPolling)
					MyExceptionHelper.printStackTrace(e);
			}
			// no user, no answer, or nothing pushed: a pause before the next poll
			if (isPolling && (messages == null || messages.length() == 0)) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt ends the loop for good.
					return;
				}
			}
		}
	}

	/** One poll: the server's answer text. */
	private String poll(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		pollConnection = connection;
		try {
			if (!isPolling)
				return "[]";
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads until end of stream (-1), then decodes the whole body as UTF-8.
			while ((n = in.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			// Cleared and disconnected whatever the outcome, so a later onDestroy never finds the
			// connection of a finished poll.
			pollConnection = null;
			connection.disconnect();
		}
	}
}
