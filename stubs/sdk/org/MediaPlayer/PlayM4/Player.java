// Stand-in for the camera's decoder library (play library): decodes a camera's stream onto a surface.
// It reads the simulated camera's stream (see com.hik.CASClient.CASClient): a 12-byte header "SCAM" + width +
// height opens a stream on a port; each frame ("SFRM" + frame number + picture) put in while the port plays is
// decoded and displayed, which the display callback reports with the frame's width and height.
// That stream has no sound, no OSD time and no encryption, and the stand-in makes no JPEG pictures: those calls
// fail with ERROR_NOT_SUPPORTED.
package org.MediaPlayer.PlayM4;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Player {

	/** Last errors of a port: the port is not open or not playing, the data is not the stream's. */
	public static final int ERROR_ORDER = 2;
	public static final int ERROR_HEADER = 6;
	public static final int ERROR_DATA = 7;
	public static final int ERROR_NOT_SUPPORTED = 12;

	/** Frame type reported to the display callback: YV12 pictures. */
	private static final int FRAME_TYPE_YV12 = 3;
	private static final int MAX_PORTS = 16;
	/** The simulated camera sends a frame every 200 ms; the frame number gives its time stamp. */
	private static final int FRAME_INTERVAL = 200;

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

	private static class Port {
		boolean open;
		boolean playing;
		int width;
		int height;
		PlayerCallBack.PlayerDisplayCB displayCB;
		SurfaceHolder surface;
		int lastError;
	}

	private final Map<Integer, Port> mPorts = new HashMap<Integer, Port>();

	public synchronized boolean closeStream(int port) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		p.open = false;
		p.playing = false;
		p.displayCB = null;
		return true;
	}

	public synchronized boolean freePort(int port) {
		return mPorts.remove(port) != null;
	}

	/**
	 * In this stub getJPEG always returns false and sets ERROR_NOT_SUPPORTED; the play library's
	 * getJPEG instead fills the buffer with a JPEG of the picture on show and puts its size in
	 * jpegSize.
	 */
	public boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
		return notSupported(port);
	}

	public synchronized int getLastError(int port) {
		Port p = mPorts.get(port);
		return p == null ? ERROR_ORDER : p.lastError;
	}

	/** The stream's frame size, once a stream is open on the port. */
	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		if (!p.open) {
			p.lastError = ERROR_ORDER;
			return false;
		}
		width.value = p.width;
		height.value = p.height;
		return true;
	}

	public synchronized int getPort() {
		for (int port = 0; port < MAX_PORTS; port++) {
			if (!mPorts.containsKey(port)) {
				mPorts.put(port, new Port());
				return port;
			}
		}
		return -1;
	}

	public boolean getSystemTime(int port, MPSystemTime systemTime) {
		return notSupported(port);
	}

	/**
	 * In this stub each call must carry one whole frame, which is drawn and reported to the
	 * display callback on the caller's thread before the call returns. The play library instead
	 * takes stream data in pieces of any size, buffers it, and decodes and calls back from its own
	 * thread.
	 */
	public boolean inputData(int port, byte[] data, int dataLen) {
		PlayerCallBack.PlayerDisplayCB displayCB;
		SurfaceHolder surface;
		int width;
		int height;
		synchronized (this) {
			Port p = mPorts.get(port);
			if (p == null) {
				return false;
			}
			if (!p.playing) {
				p.lastError = ERROR_ORDER;
				return false;
			}
			if (data == null || dataLen < 8 || !"SFRM".equals(new String(data, 0, 4))) {
				p.lastError = ERROR_DATA;
				return false;
			}
			displayCB = p.displayCB;
			surface = p.surface;
			width = p.width;
			height = p.height;
		}
		// decoded: the frame's picture (a grey level) is shown on the port's surface, and reported to the display callback
		Canvas canvas = surface == null ? null : surface.lockCanvas();
		if (canvas != null) {
			int grey = 64 + 32 * data[8];
			canvas.drawColor(Color.rgb(grey, grey, grey));
			surface.unlockCanvasAndPost(canvas);
		}
		if (displayCB != null) {
			int frameNo = ByteBuffer.wrap(data, 4, 4).getInt();
			displayCB.onDisplay(port, data, dataLen, width, height, frameNo * FRAME_INTERVAL, FRAME_TYPE_YV12, 0);
		}
		return true;
	}

	public synchronized boolean openStream(int port, byte[] header, int headerLen, int bufferSize) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		if (header == null || headerLen < 12 || !"SCAM".equals(new String(header, 0, 4))) {
			p.lastError = ERROR_HEADER;
			return false;
		}
		ByteBuffer buffer = ByteBuffer.wrap(header, 4, 8);
		p.width = buffer.getInt();
		p.height = buffer.getInt();
		p.open = true;
		return true;
	}

	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		if (!p.open) {
			p.lastError = ERROR_ORDER;
			return false;
		}
		p.surface = holder;
		p.playing = true;
		return true;
	}

	public boolean playSound(int port) {
		return notSupported(port);
	}

	public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB displayCB) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		p.displayCB = displayCB;
		return true;
	}

	public boolean setSecretKey(int port, int keyType, byte[] key, int keyLen) {
		return notSupported(port);
	}

	public synchronized boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
		Port p = mPorts.get(port);
		if (p == null) {
			return false;
		}
		p.surface = holder;
		return true;
	}

	/** The simulated camera sends no sound, so there is none to stop. */
	public boolean stopSound() {
		return true;
	}

	private synchronized boolean notSupported(int port) {
		Port p = mPorts.get(port);
		if (p != null) {
			p.lastError = ERROR_NOT_SUPPORTED;
		}
		return false;
	}
}
