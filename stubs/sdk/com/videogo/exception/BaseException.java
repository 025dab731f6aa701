// Stand-in for the camera cloud SDK's base exception: a message with the SDK's numeric error code.
package com.videogo.exception;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public BaseException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
