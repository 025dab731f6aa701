// Stand-in for the camera cloud SDK's live-view manager: the handler, surface and stream flow of one live view.
// RealPlayerHelper gives it the RealPlayer that plays its camera; the surface and the stream flow are that player's.
package com.videogo.realplay;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

public class RealPlayerManager {

	private Context mContext;
	private Handler mHandler = null;
	private SurfaceHolder mPlaySurface = null;
	private volatile RealPlayer mRealPlayer = null;

	public RealPlayerManager(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	Handler getHandler() {
		return mHandler;
	}

	public synchronized void setPlaySurface(SurfaceHolder playSurface) {
		mPlaySurface = playSurface;
		if (mRealPlayer != null) {
			mRealPlayer.setPlaySurface(playSurface);
		}
	}

	synchronized SurfaceHolder getPlaySurface() {
		return mPlaySurface;
	}

	RealPlayer getRealPlayer() {
		return mRealPlayer;
	}

	void setRealPlayer(RealPlayer realPlayer) {
		mRealPlayer = realPlayer;
	}

	public long getStreamFlow() {
		// Read once, because the volatile field may change between the null test and the call.
		RealPlayer realPlayer = mRealPlayer;
		return realPlayer == null ? 0 : realPlayer.getStreamFlow();
	}
}
