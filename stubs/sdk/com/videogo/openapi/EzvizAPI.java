// Stand-in for the camera cloud SDK's open API: the account's access token and its camera list.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.List;

public class EzvizAPI {

	private static EzvizAPI instance = null;

	private String mAccessToken = null;

	private EzvizAPI() {
	}

	public static synchronized EzvizAPI getInstance() {
		if (instance == null) {
			instance = new EzvizAPI();
		}
		return instance;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
		throw new UnsupportedOperationException("not yet");
	}

	public void checkFeatureCode() {
		throw new UnsupportedOperationException("not yet");
	}

	public void clearVtduTokens() {
		throw new UnsupportedOperationException("not yet");
	}

	public void gotoLoginPage() {
		throw new UnsupportedOperationException("not yet");
	}
}
