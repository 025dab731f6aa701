// Stand-in for the camera device SDK's RTSP client: engines that pull a camera's stream over RTSP.
// The camera cloud stand-in has no RTSP streaming server, so the client makes no engines: every call fails with
// ERROR_NOT_SUPPORTED (the caller adds 340000).
package com.hik.RtspClient;

public class RtspClient {

	public static final int ERROR_NOT_SUPPORTED = 1;

	private volatile int mLastError = 0;

	public int createRtspClientEngine(RtspClientCallback callback, int userID) {
		mLastError = ERROR_NOT_SUPPORTED;
		return -1;
	}

	public int getLastError() {
		return mLastError;
	}

	public String getRedirectUrl(int engineIndex) {
		return null;
	}

	public boolean releaseRtspClientEngineer(int engineIndex) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}

	public boolean startRtspProc(int engineIndex, String url) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}

	public boolean stopRtspProc(int engineIndex) {
		mLastError = ERROR_NOT_SUPPORTED;
		return false;
	}
}
