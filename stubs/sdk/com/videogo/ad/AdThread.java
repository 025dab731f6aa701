// Stand-in for the camera cloud SDK's ad thread: shows an ad picture on the play surface while no video plays.
package com.videogo.ad;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public class AdThread extends Thread {

	private SurfaceHolder mSurfaceHolder;
	private Bitmap mAdImage;

	public AdThread(SurfaceHolder surfaceHolder, Bitmap adImage) {
		mSurfaceHolder = surfaceHolder;
		mAdImage = adImage;
	}

	public void requestExitAndWait() {
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
