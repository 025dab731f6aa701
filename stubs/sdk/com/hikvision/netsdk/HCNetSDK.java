// Stand-in for the camera device SDK's network SDK: live view straight from a device on the network.
// No device is logged in through it (the app reaches its cameras through the cloud), so a live view cannot start
// (ERROR_NOT_LOGGED_IN; the caller adds 330000); it writes no log files (ERROR_NOT_SUPPORTED).
package com.hikvision.netsdk;

public class HCNetSDK {

	public static final int ERROR_NOT_LOGGED_IN = 7;
	public static final int ERROR_NOT_SUPPORTED = 23;

	private volatile int mLastError = 0;

	public int NET_DVR_GetLastError() {
		return mLastError;
	}

	public int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean bBlocked) {
		mLastError = ERROR_NOT_LOGGED_IN;
		return -1;
	}

	public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}

	public boolean NET_DVR_StopRealPlay(int lRealHandle) {
		mLastError = ERROR_NOT_LOGGED_IN;
		return false;
	}
}
