// Stand-in for the camera device SDK's signalling client (CAS): sessions that pull a camera's stream.
// start() asks the signalling server (the camera cloud, played by the school server stand-in on api/CameraCloud)
// for the device: an offline device fails, an online one streams to the session's callback as a small simulated
// camera would: a stream header with the device's frame size, then a frame every FRAME_INTERVAL ms until stop().
// The stream's format is the one the decoder stand-in (org.MediaPlayer.PlayM4.Player) reads.
// The simulated cameras have no fill light: its query and setting fail with ERROR_NOT_SUPPORTED.
package com.hik.CASClient;

import com.videogo.openapi.EzvizAPI;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CASClient {

	/** Last errors (the caller adds 380000): the server cannot be reached or refuses the ticket. */
	public static final int ERROR_CONNECT_SERVER = 2;
	/** No session with that handle. */
	public static final int ERROR_NO_SESSION = 4;
	/** The device is known but not online. */
	public static final int ERROR_DEVICE_OFFLINE = 10;
	/** The server does not know the device. */
	public static final int ERROR_NO_DEVICE = 121;
	/** The device has no such function. */
	public static final int ERROR_NOT_SUPPORTED = 5;

	/** The simulated camera's frame rate: one frame every 200 ms. */
	private static final int FRAME_INTERVAL = 200;
	/** The camera repeats this many different frames. */
	private static final int FRAME_COUNT = 5;

	private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
	private int mNextHandle = 0;
	private volatile int mLastError = 0;

	private static class Session {
		CASClientCallback callback;
		Thread camera;
		volatile boolean stopped;
	}

	public synchronized int createSession(CASClientCallback callback) {
		Session session = new Session();
		session.callback = callback;
		int handle = mNextHandle;
		mNextHandle = (mNextHandle + 1) % 256;
		mSessions.put(handle, session);
		return handle;
	}

	public boolean destroySession(int sessionHandle) {
		stop(sessionHandle);
		synchronized (this) {
			return mSessions.remove(sessionHandle) != null;
		}
	}

	/** The devices' verification codes and keys, as the signalling server hands them out (streams are not encrypted). */
	public boolean getDevOperationCodeEx(ST_SERVER_INFO serverInfo, String sessionId, String hardwareCode, String[] devSerials, int devCount, List<ST_DEV_INFO> devInfoList) {
		for (int i = 0; i < devCount && i < devSerials.length; i++) {
			ST_DEV_INFO devInfo = new ST_DEV_INFO();
			devInfo.szDevSerial = devSerials[i];
			devInfo.szOperationCode = "OP" + devSerials[i];
			devInfo.szKey = "KEY" + devSerials[i];
			devInfo.enEncryptType = 0;
			devInfoList.add(devInfo);
		}
		return true;
	}

	public int getLastError() {
		return mLastError;
	}

	public boolean queryGlintLight(String sessionId, ST_SERVER_INFO serverInfo, ST_DEV_INFO devInfo, List<ST_CHAN_GLINTLIGHT_INFO> glintLightList, boolean bSync) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}

	public boolean setGlintLight(String sessionId, ST_SERVER_INFO serverInfo, ST_DEV_INFO devInfo, ST_CHAN_GLINTLIGHT_INFO[] glintLightInfo, int count, boolean bSync) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}

	public boolean start(final int sessionHandle, ST_STREAM_INFO streamInfo, int streamMethod) {
		final Session session;
		synchronized (this) {
			session = mSessions.get(sessionHandle);
		}
		if (session == null) {
			mLastError = ERROR_NO_SESSION;
			return false;
		}
		JSONObject device;
		try {
			JSONObject answer = new JSONObject(EzvizAPI.httpGet("http://" + streamInfo.szServerIP + ":" + streamInfo.nServerPort + "/api/CameraCloud?AccessToken="
					+ URLEncoder.encode("" + streamInfo.szTicket, "UTF-8") + "&DeviceId=" + URLEncoder.encode("" + streamInfo.szDevSerial, "UTF-8")));
			if (answer.optInt("Result") != 1) {
				mLastError = ERROR_CONNECT_SERVER;
				return false;
			}
			JSONArray rows = answer.getJSONArray("Rows");
			if (rows.length() == 0) {
				mLastError = ERROR_NO_DEVICE;
				return false;
			}
			device = rows.getJSONObject(0);
		} catch (Exception e) {
			mLastError = ERROR_CONNECT_SERVER;
			return false;
		}
		if (device.optInt("Status") != 1) {
			mLastError = ERROR_DEVICE_OFFLINE;
			return false;
		}

		final int width = device.optInt("Width");
		final int height = device.optInt("Height");
		session.stopped = false;
		session.camera = new Thread("camera " + streamInfo.szDevSerial) {
			public void run() {
				byte[] header = ByteBuffer.allocate(12).put("SCAM".getBytes()).putInt(width).putInt(height).array();
				session.callback.onDataCallBack(sessionHandle, 0, 1, header, header.length);
				for (int index = 0; !session.stopped; index++) {
					try {
						Thread.sleep(FRAME_INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
					if (session.stopped) {
						break;
					}
					byte[] frame = ByteBuffer.allocate(60).put("SFRM".getBytes()).putInt(index).put(new byte[52]).array();
					// the camera's few frames differ in their picture bytes
					frame[8] = (byte) (index % FRAME_COUNT);
					session.callback.onDataCallBack(sessionHandle, 0, 2, frame, frame.length);
				}
			}
		};
		session.camera.setDaemon(true);
		session.camera.start();
		return true;
	}

	public boolean stop(int sessionHandle) {
		Session session;
		synchronized (this) {
			session = mSessions.get(sessionHandle);
		}
		if (session == null) {
			mLastError = ERROR_NO_SESSION;
			return false;
		}
		session.stopped = true;
		if (session.camera != null) {
			session.camera.interrupt();
		}
		return true;
	}
}
