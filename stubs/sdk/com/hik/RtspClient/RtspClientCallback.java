// Stand-in for the camera device SDK's RTSP client: callback that receives an engine's stream and messages.
package com.hik.RtspClient;

public interface RtspClientCallback {

	void onDataCallBack(int rtspHandle, int userID, int mediaType, byte[] data, int dataLen, int rtpSeq, int timeStampHead);

	void onMessageCallBack(int rtspHandle, int optType, int userID, int event, int param);
}
