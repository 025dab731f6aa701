// Stand-in for the camera device SDK's signalling client (CAS): a device's serial, verification code and key.
package com.hik.CASClient;

public class ST_DEV_INFO {

	public String szDevSerial;

	public String szOperationCode;

	public String szKey;

	public int enEncryptType;
}
