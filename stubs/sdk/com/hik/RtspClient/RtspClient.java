// Stand-in for the camera device SDK's RTSP client: engines that pull a camera's stream over RTSP.
package com.hik.RtspClient;

public class RtspClient {

	public int createRtspClientEngine(RtspClientCallback callback, int userID) {
		throw new UnsupportedOperationException("not yet");
	}

	public int getLastError() {
		throw new UnsupportedOperationException("not yet");
	}

	public String getRedirectUrl(int engineIndex) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean releaseRtspClientEngineer(int engineIndex) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean startRtspProc(int engineIndex, String url) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean stopRtspProc(int engineIndex) {
		throw new UnsupportedOperationException("not yet");
	}
}
