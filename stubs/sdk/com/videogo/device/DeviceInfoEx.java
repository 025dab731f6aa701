// Stand-in for the camera cloud SDK's device record: addresses, credentials and keys used to pull a device's stream.
// The camera cloud stand-in hands out no VTDU tokens (getVtduToken throws ERROR_NO_VTDU_TOKEN).
package com.videogo.device;

import com.hik.CASClient.ST_STREAM_INFO;
import com.videogo.exception.BaseException;
import com.videogo.util.LocalInfo;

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

	public static final int ERROR_NO_VTDU_TOKEN = 400009;

	/** A device of the camera cloud, reached through the signalling (CAS) server at casIp:casPort. */
	public DeviceInfoEx(String deviceID, String casIp, int casPort) {
		this.deviceID = deviceID;
		this.casIp = casIp;
		this.casPort = casPort;
	}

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

	/** The stream of a channel of this device, pulled through its CAS server with the current access token. */
	public ST_STREAM_INFO getStreamInfo(int chanNo, int streamType, boolean isPlayType4) {
		ST_STREAM_INFO streamInfo = new ST_STREAM_INFO();
		streamInfo.szServerIP = casIp;
		streamInfo.nServerPort = casPort;
		streamInfo.szTicket = LocalInfo.getInstance().getAccessToken();
		streamInfo.szDevSerial = deviceID;
		streamInfo.iChannelNo = chanNo;
		streamInfo.iStreamType = streamType;
		return streamInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getVtduToken(int chanNo) throws BaseException {
		throw new BaseException("no VTDU token for " + deviceID, ERROR_NO_VTDU_TOKEN);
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
