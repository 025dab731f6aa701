// Stand-in for the camera device SDK's network SDK: callback that receives a live view's stream.
package com.hikvision.netsdk;

public interface RealPlayCallBack {

	void fRealDataCallBack(int lRealHandle, int dwDataType, byte[] pBuffer, int dwSize);
}
