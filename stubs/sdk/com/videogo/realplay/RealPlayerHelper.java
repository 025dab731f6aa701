// Stand-in for the camera cloud SDK's live-view helper: starts and stops a camera's live view for a RealPlayerManager.
package com.videogo.realplay;

import android.app.Application;

public class RealPlayerHelper {

	private static RealPlayerHelper instance = null;

	private Application mApplication;

	private RealPlayerHelper(Application application) {
		mApplication = application;
	}

	public static synchronized RealPlayerHelper getInstance(Application application) {
		if (instance == null) {
			instance = new RealPlayerHelper(application);
		}
		return instance;
	}

	public void startRealPlayTask(RealPlayerManager realPlayerManager, String cameraId) {
		throw new UnsupportedOperationException("not yet");
	}

	public void stopRealPlayTask(RealPlayerManager realPlayerManager) {
		throw new UnsupportedOperationException("not yet");
	}

	public void clearCacheData() {
		throw new UnsupportedOperationException("not yet");
	}
}
