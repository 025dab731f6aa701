// Stand-in for the camera cloud SDK's error of the P2P client.
package com.videogo.exception;

public class PPVClientException extends BaseException {

	private static final long serialVersionUID = 1L;

	public PPVClientException(String message, int errorCode) {
		super(message, errorCode);
	}
}
