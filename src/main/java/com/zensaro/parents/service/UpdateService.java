/*
 * Downloads an application package from a URL to a given path on a worker thread. It reports
 * progress, success or failure through one status-bar notification with ID 0. onStartCommand reads
 * the intent extras, posts a 0% notification and starts updateRunnable. updateRunnable calls
 * downloadUpdateFile, which overwrites the file and updates the progress view, then posts the
 * outcome to updateHandler. updateHandler turns the notification into an install or failure prompt
 * and stops the service.
 */
package com.zensaro.parents.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.zalmerio.base.MyLogger;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private boolean DEBUG = false;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	private String apkSave;
	private String apkUrl;

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private RemoteViews view = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing and leaves the fields unset.
		if (null != intent) {
			view = new RemoteViews(getPackageName(), R.layout.dialog_progress);
			apkUrl = intent.getStringExtra("apkURL");
			apkSave = intent.getStringExtra("apkSave");
			// apkSave must contain a '/'; the directory is everything before the last one, e.g.
			// /sdcard/app/a.apk gives /sdcard/app.
			updateDir = new File(apkSave.substring(0, apkSave.lastIndexOf("/")));
			updateFile = new File(apkSave);
			MyLogger.i(DEBUG, ".onStartCommand", "updateDir=" + updateDir);
			MyLogger.i(DEBUG, ".onStartCommand", "updateFile=" + updateFile);
			MyLogger.i(DEBUG, ".onStartCommand", "updateDir.getPath()=" + updateDir.getPath());

			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateIntent = new Intent();
			// Until the download completes, tapping the notification fires an empty Intent; the
			// failure notice keeps this target.
			updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
			updateNotification.icon = R.drawable.ic_launcher;
			updateNotification.tickerText = "开始下载";
			updateNotification.setLatestEventInfo(this, getString(R.string.app_name), "0%", updatePendingIntent);
			// ID 0 is reused by the progress, completion and failure updates, so each one replaces
			// the previous one.
			updateNotificationManager.notify(0, updateNotification);
			new Thread(new updateRunnable()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Handler updateHandler = new Handler() {
		// Runs on the Handler's Looper thread; every path ends the service with stopSelf.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				SharedPreferences refer = MyUtils.getSharedPreference(getApplicationContext());
				// Flags the next launch to log on again and records the saved path, as two
				// separate edits, each committed.
				refer.edit().putBoolean("NeedRelogon", true).commit();
				refer.edit().putString("APKSave", apkSave).commit();

				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Replaces the tap target with a package-installer view of the downloaded file,
				// shown with sound, vibration and auto-cancel.
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(UpdateService.this, getString(R.string.app_name), "下载完成,点击安装", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
				break;

			case DOWNLOAD_FAIL:
				updateNotification.setLatestEventInfo(UpdateService.this, getString(R.string.app_name), "下载失败,点击进入", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopSelf();
				break;
			default:
				stopSelf();
				break;
			}
		}
	};

	class updateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built. what starts as DOWNLOAD_COMPLETE and switches
		 * to DOWNLOAD_FAIL on a zero-byte result or any exception, so exactly one message is sent.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(apkUrl, updateFile);
				if (downloadSize > 0) {
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns the number of bytes written, and the caller treats 0 as failure. Only a 404 throws
	 * here. The file is truncated rather than appended to.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {

		long currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		int downloadCount = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// -1 when the server sends no length, which turns off the progress updates below.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Refresh the progress notification in steps of 10 percent
				if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
					// Example: the first chunk always updates and sets downloadCount to 10. The
					// next update needs a percent above 20, so it comes at 21%, which sets 20; the
					// one after needs above 30.
					downloadCount += 10;
					view.setProgressBar(R.id.progress, 100, (int) (totalSize * 100 / updateTotalSize), false);
					view.setTextViewText(R.id.percent, "正在下载  " + UpdateService.this.getString(R.string.app_name) + " " + (int) (totalSize * 100 / updateTotalSize) + "%");
					updateNotification.contentView = view;
					updateNotification.contentIntent = updatePendingIntent;
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			// Runs on success and failure alike; an exception from a close reaches updateRunnable,
			// which then reports DOWNLOAD_FAIL.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}
