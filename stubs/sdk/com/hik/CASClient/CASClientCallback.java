// Stand-in for the camera device SDK's signalling client (CAS): callback that receives a session's stream and messages.
package com.hik.CASClient;

public interface CASClientCallback {

	void onDataCallBack(int iSessionHandle, int iUsrTag, int iDataType, byte[] pDataBuffer, int iDataSize);

	void onMessageCallBack(int iSessionHandle, int iOpt, int iUsrTag, int iParam1, int iParam2, int iParam3);
}
