// Stand-in for the camera device SDK's signalling client (CAS): sessions that pull a camera's stream.
package com.hik.CASClient;

import java.util.List;

public class CASClient {

	public int createSession(CASClientCallback callback) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean destroySession(int sessionHandle) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean getDevOperationCodeEx(ST_SERVER_INFO serverInfo, String sessionId, String hardwareCode, String[] devSerials, int devCount, List<ST_DEV_INFO> devInfoList) {
		throw new UnsupportedOperationException("not yet");
	}

	public int getLastError() {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean queryGlintLight(String sessionId, ST_SERVER_INFO serverInfo, ST_DEV_INFO devInfo, List<ST_CHAN_GLINTLIGHT_INFO> glintLightList, boolean bSync) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean setGlintLight(String sessionId, ST_SERVER_INFO serverInfo, ST_DEV_INFO devInfo, ST_CHAN_GLINTLIGHT_INFO[] glintLightInfo, int count, boolean bSync) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean start(int sessionHandle, ST_STREAM_INFO streamInfo, int streamMethod) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean stop(int sessionHandle) {
		throw new UnsupportedOperationException("not yet");
	}
}
