// Stand-in for the camera cloud SDK's error of the RTSP client.
package com.videogo.exception;

public class RtspClientException extends BaseException {

	private static final long serialVersionUID = 1L;

	public RtspClientException(String message, int errorCode) {
		super(message, errorCode);
	}
}
