// Stand-in for the camera cloud SDK's error of the device network SDK.
package com.videogo.exception;

public class HCNetSDKException extends BaseException {

	private static final long serialVersionUID = 1L;

	public HCNetSDKException(String message, int errorCode) {
		super(message, errorCode);
	}
}
