// Stand-in for the camera device SDK's P2P client: callback that receives progress notices of a P2P connection.
package com.hik.ppvclient;

public interface ProgressNotifyCallBack {

	void onProgressNotifyCallBack(int sessionID, int nErrorCode, byte[] szKey);
}
