// Stand-in for the camera's decoder library (play library): decodes a camera's stream onto a surface.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

public class Player {

	public static class MPInteger {
		public int value;
	}

	public static class MPSystemTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int min;
		public int sec;
	}

	public boolean closeStream(int port) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean freePort(int port) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
		throw new UnsupportedOperationException("not yet");
	}

	public int getLastError(int port) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		throw new UnsupportedOperationException("not yet");
	}

	public int getPort() {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean getSystemTime(int port, MPSystemTime systemTime) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean inputData(int port, byte[] data, int dataLen) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean openStream(int port, byte[] header, int headerLen, int bufferSize) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean play(int port, SurfaceHolder holder) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean playSound(int port) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB displayCB) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean setSecretKey(int port, int keyType, byte[] key, int keyLen) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean stopSound() {
		throw new UnsupportedOperationException("not yet");
	}
}
