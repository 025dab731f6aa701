// Stand-in for the camera cloud SDK's live-view manager: the handler, surface and stream flow of one live view.
package com.videogo.realplay;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

public class RealPlayerManager {

	private Context mContext;
	private Handler mHandler = null;
	private SurfaceHolder mPlaySurface = null;
	private long mStreamFlow = 0;

	public RealPlayerManager(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setPlaySurface(SurfaceHolder playSurface) {
		mPlaySurface = playSurface;
	}

	public long getStreamFlow() {
		return mStreamFlow;
	}
}
