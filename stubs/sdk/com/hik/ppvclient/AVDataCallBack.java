// Stand-in for the camera device SDK's P2P client: callback that receives the audio/video data of a P2P stream.
package com.hik.ppvclient;

public interface AVDataCallBack {

	void onAVDataCallBack(int nSessionID, int dataType, byte[] data, long dataLen, int frameType, byte[] time, long timeLen, byte[] streamBlockList, long streamBlockListLen);
}
