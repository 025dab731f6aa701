// Stand-in for the camera device SDK's stream converter: turns a camera's stream into a video file.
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
		throw new UnsupportedOperationException("not yet");
	}

	public boolean InputData(int handle, int dataType, byte[] data, int dataLen) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean Release(int handle) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean SetSecretKey(int handle, int keyType, byte[] key, int keyLen) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean Start(int handle, String srcPath, String destPath) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean Stop(int handle) {
		throw new UnsupportedOperationException("not yet");
	}
}
