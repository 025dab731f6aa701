// Stand-in for the camera cloud SDK's error of the signalling client (CAS).
package com.videogo.exception;

public class CASClientSDKException extends BaseException {

	private static final long serialVersionUID = 1L;

	public CASClientSDKException(String message, int errorCode) {
		super(message, errorCode);
	}
}
