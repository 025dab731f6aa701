// Stand-in for the camera cloud SDK's ad thread, which shows an ad picture on the play surface while no video plays.
// The stand-in's cameras have no ads: the thread draws nothing and ends at once.
package com.videogo.ad;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public class AdThread extends Thread {

	public AdThread(SurfaceHolder surfaceHolder, Bitmap adImage) {
	}

	/**
	 * join returns at once; the thread has no work.
	 */
	public void requestExitAndWait() {
		interrupt();
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
