// Stand-in for the camera cloud SDK's internal error (wrong state, out of memory and the like).
package com.videogo.exception;

public class InnerException extends BaseException {

	private static final long serialVersionUID = 1L;

	public InnerException(String message) {
		super(message, 0);
	}

	public InnerException(String message, int errorCode) {
		super(message, errorCode);
	}
}
