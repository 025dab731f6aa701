// Stand-in for the camera cloud SDK's error of the decoder library.
package com.videogo.exception;

public class PlaySDKException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PlaySDKException(String message, int errorCode) {
		super(message, errorCode);
	}
}
