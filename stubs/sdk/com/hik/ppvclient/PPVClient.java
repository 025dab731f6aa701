// Stand-in for the camera device SDK's P2P client: connects to a device through an access server and pulls its stream.
// The camera cloud stand-in has no P2P access server: a connection or a stream start fails (-1), so there is no
// device or stream to stop and no step streams to list.
package com.hik.ppvclient;

import java.util.List;

public class PPVClient {

	public int PPVConnectDeviceByACS(String deviceSerial, ST_ACCESS_SERVER_INFO accessServerInfo, ProgressNotifyCallBack progressCallBack, int timeout, int userData) {
		return -1;
	}

	public void PPVDisConnectDevice(int deviceID) {
	}

	public void PPVGetStepInfo(List<ST_STEP_INFO> stepInfoList) {
	}

	public int PPVRealPlayStart(int deviceID, int chanNo, int streamType, AVDataCallBack dataCallBack, int dataUserData, ProgressNotifyCallBack progressCallBack, int progressUserData) {
		return -1;
	}

	public void PPVRealPlayStop(int streamID) {
	}
}
