// Stand-in for the camera cloud SDK's device record: addresses, credentials and keys used to pull a device's stream.
package com.videogo.device;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.exception.BaseException;

public class DeviceInfoEx {

	private String deviceID;
	private String casIp;
	private int casPort;
	private String vtmIp;
	private int vtmPort;
	private String ppvsAddr;
	private int ppvsPort;
	private String userName;
	private String password;
	private int isEncrypt;
	private int modelType;
	private boolean supportV17;
	private String operationCode;
	private String encryptKey;
	private int encryptType;
	private int realPlayType;

	public String getCasIp() {
		return casIp;
	}

	public int getCasPort() {
		return casPort;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public int getIsEncrypt() {
		return isEncrypt;
	}

	public int getModelType() {
		return modelType;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public String getPassword() {
		return password;
	}

	public String getPpvsAddr() {
		return ppvsAddr;
	}

	public int getPpvsPort() {
		return ppvsPort;
	}

	public ST_STREAM_INFO getStreamInfo(int chanNo, int streamType, boolean isPlayType4) {
		throw new UnsupportedOperationException("not yet");
	}

	public String getUserName() {
		return userName;
	}

	public String getVtduToken(int chanNo) throws BaseException {
		throw new UnsupportedOperationException("not yet");
	}

	public String getVtmIp() {
		return vtmIp;
	}

	public int getVtmPort() {
		return vtmPort;
	}

	public boolean isSupportV17() {
		return supportV17;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public void setRealPlayType(int realPlayType) {
		this.realPlayType = realPlayType;
	}
}
