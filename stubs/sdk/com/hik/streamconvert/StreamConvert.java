// Stand-in for the camera device SDK's stream converter: turns a camera's stream into a video file.
// It knows no video file format for the simulated camera's stream: Create fails (-1), so there is no converter
// to key, start, feed, stop or release (false).
package com.hik.streamconvert;

public class StreamConvert {

	private static StreamConvert instance = null;

	public static synchronized StreamConvert getInstance() {
		if (instance == null) {
			instance = new StreamConvert();
		}
		return instance;
	}

	public int Create(byte[] header, int headerLen, int targetType) {
		return -1;
	}

	public boolean InputData(int handle, int dataType, byte[] data, int dataLen) {
		return false;
	}

	public boolean Release(int handle) {
		return false;
	}

	public boolean SetSecretKey(int handle, int keyType, byte[] key, int keyLen) {
		return false;
	}

	public boolean Start(int handle, String srcPath, String destPath) {
		return false;
	}

	public boolean Stop(int handle) {
		return false;
	}
}
