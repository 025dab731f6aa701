// Stand-in for the camera's decoder library (play library): holder of the decoder's callbacks.
package org.MediaPlayer.PlayM4;

public interface PlayerCallBack {

	public interface PlayerDisplayCB {
		void onDisplay(int port, byte[] pBuf, int size, int width, int height, int stamp, int type, int reserved);
	}
}
