// Stand-in for the camera device SDK's P2P client: connects to a device through an access server and pulls its stream.
package com.hik.ppvclient;

import java.util.List;

public class PPVClient {

	public int PPVConnectDeviceByACS(String deviceSerial, ST_ACCESS_SERVER_INFO accessServerInfo, ProgressNotifyCallBack progressCallBack, int timeout, int userData) {
		throw new UnsupportedOperationException("not yet");
	}

	public void PPVDisConnectDevice(int deviceID) {
		throw new UnsupportedOperationException("not yet");
	}

	public void PPVGetStepInfo(List<ST_STEP_INFO> stepInfoList) {
		throw new UnsupportedOperationException("not yet");
	}

	public int PPVRealPlayStart(int deviceID, int chanNo, int streamType, AVDataCallBack dataCallBack, int dataUserData, ProgressNotifyCallBack progressCallBack, int progressUserData) {
		throw new UnsupportedOperationException("not yet");
	}

	public void PPVRealPlayStop(int streamID) {
		throw new UnsupportedOperationException("not yet");
	}
}
