// Stand-in for the camera cloud SDK's live-view helper: starts and stops a camera's live view for a RealPlayerManager.
// A start looks the camera up in the camera cloud's list (reporting 101 to the manager's handler once found, 103 with
// the error code when not) and plays its device with the SDK's RealPlayer through the signalling (CAS) path, which
// reports 125, 102 and 103 itself; a start RealPlayer gives up on is reported as 103 with its error code.
// Starts and stops run in order on the helper's own thread.
package com.videogo.realplay;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RealPlayerHelper {

	/** Error code of a camera the cloud does not know. */
	public static final int ERROR_NO_CAMERA = 2003;

	private static final int PAGE_SIZE = 20;
	/** The camera's channel and stream (0: main stream) that a live view pulls. */
	private static final int CHANNEL_NO = 1;
	private static final int STREAM_TYPE = 0;

	private static RealPlayerHelper instance = null;

	private Application mApplication;

	/** Devices found in the cloud, by camera id, until clearCacheData. */
	private final Map<String, DeviceInfoEx> mDeviceCache = new HashMap<String, DeviceInfoEx>();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "RealPlayerHelper");
			thread.setDaemon(true);
			return thread;
		}
	});

	private RealPlayerHelper(Application application) {
		mApplication = application;
	}

	public static synchronized RealPlayerHelper getInstance(Application application) {
		if (instance == null) {
			instance = new RealPlayerHelper(application);
		}
		return instance;
	}

	public void startRealPlayTask(final RealPlayerManager realPlayerManager, final String cameraId) {
		// The manager gets the player before the task is queued, so an early stop still finds it.
		final RealPlayer realPlayer = new RealPlayer(mApplication);
		realPlayer.setHandler(realPlayerManager.getHandler());
		realPlayer.setPlaySurface(realPlayerManager.getPlaySurface());
		realPlayerManager.setRealPlayer(realPlayer);
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					if (realPlayer.getStopStatus()) {
						return;
					}
					DeviceInfoEx deviceInfoEx = getDeviceInfoEx(cameraId);
					sendMessage(realPlayerManager, 101, 0);
					realPlayer.newDeviceStartPlay(CHANNEL_NO, STREAM_TYPE, deviceInfoEx);
				} catch (BaseException e) {
					// After a stop, errors are dropped rather than reported as 103.
					if (!realPlayer.getStopStatus()) {
						sendMessage(realPlayerManager, 103, e.getErrorCode());
					}
				}
			}
		});
	}

	public void stopRealPlayTask(RealPlayerManager realPlayerManager) {
		final RealPlayer realPlayer = realPlayerManager.getRealPlayer();
		if (realPlayer == null) {
			return;
		}
		// a start still running gives up at once; the stop runs after it
		realPlayer.setStopStatus(true);
		mExecutor.execute(new Runnable() {
			public void run() {
				realPlayer.newDeviceStopPlay();
			}
		});
	}

	public void clearCacheData() {
		synchronized (mDeviceCache) {
			mDeviceCache.clear();
		}
	}

	private DeviceInfoEx getDeviceInfoEx(String cameraId) throws BaseException {
		synchronized (mDeviceCache) {
			if (mDeviceCache.containsKey(cameraId)) {
				return mDeviceCache.get(cameraId);
			}
		}
		for (int page = 0;; page++) {
			GetCameraInfoList request = new GetCameraInfoList();
			request.setPageSize(PAGE_SIZE);
			request.setPageStart(page);
			List<CameraInfo> list = EzvizAPI.getInstance().getCameraInfoList(request);
			for (CameraInfo cameraInfo : list) {
				if (cameraInfo.getCameraId().equals(cameraId)) {
					DeviceInfoEx deviceInfoEx = newDeviceInfoEx(cameraInfo.getDeviceId());
					synchronized (mDeviceCache) {
						mDeviceCache.put(cameraId, deviceInfoEx);
					}
					return deviceInfoEx;
				}
			}
			// A short page is the last: 45 cameras give pages of 20, 20 and 5, so a miss throws
			// after the third request.
			if (list.size() < PAGE_SIZE) {
				throw new BaseException("camera not found: " + cameraId, ERROR_NO_CAMERA);
			}
		}
	}

	/** The cloud's signalling (CAS) server is the cloud's own address. */
	private static DeviceInfoEx newDeviceInfoEx(String deviceId) throws BaseException {
		try {
			URL cloud = new URL(EzvizAPI.CLOUD_URL);
			// getPort gives -1 when the address names no port; http then uses port 80.
			return new DeviceInfoEx(deviceId, cloud.getHost(), cloud.getPort() == -1 ? cloud.getDefaultPort() : cloud.getPort());
		} catch (Exception e) {
			throw new BaseException("bad camera cloud address: " + EzvizAPI.CLOUD_URL, EzvizAPI.ERROR_NETWORK);
		}
	}

	private static void sendMessage(RealPlayerManager realPlayerManager, int what, int arg1) {
		Handler handler = realPlayerManager.getHandler();
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		}
	}
}
