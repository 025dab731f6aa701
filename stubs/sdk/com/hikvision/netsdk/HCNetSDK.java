// Stand-in for the camera device SDK's network SDK: live view straight from a device on the network.
package com.hikvision.netsdk;

public class HCNetSDK {

	public int NET_DVR_GetLastError() {
		throw new UnsupportedOperationException("not yet");
	}

	public int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack, boolean bBlocked) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean NET_DVR_SetLogToFile(int logLevel, String logDir, boolean autoDel) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean NET_DVR_StopRealPlay(int lRealHandle) {
		throw new UnsupportedOperationException("not yet");
	}
}
