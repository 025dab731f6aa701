// Stand-in for the camera cloud SDK's open API: the account's access token and its camera list.
// The camera cloud itself is played by the school server stand-in on its route api/CameraCloud.
// That cloud checks no feature codes, hands out no VTDU tokens and has no sign-in page (gotoLoginPage only logs).
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EzvizAPI {

	/** The camera cloud's address: the school server stand-in's route (same system property as the app's server). */
	public static final String CLOUD_URL = System.getProperty("zensaro.service.path", "http://127.0.0.1:8090/") + "api/CameraCloud";

	/** Error code when the cloud cannot be reached or gives no readable answer. */
	public static final int ERROR_NETWORK = 99991;

	private static EzvizAPI instance = null;

	private EzvizAPI() {
	}

	public static synchronized EzvizAPI getInstance() {
		if (instance == null) {
			instance = new EzvizAPI();
		}
		return instance;
	}

	public void setAccessToken(String accessToken) {
		LocalInfo.getInstance().setAccessToken(accessToken);
	}

	/**
	 * One page of the cameras the access token's account knows. A refused token throws with the
	 * cloud's error code (10002 for an unknown token).
	 */
	public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
		JSONObject answer;
		try {
			String url = CLOUD_URL + "?AccessToken=" + URLEncoder.encode("" + LocalInfo.getInstance().getAccessToken(), "UTF-8")
					+ "&PageStart=" + request.getPageStart() + "&PageSize=" + request.getPageSize();
			answer = new JSONObject(httpGet(url));
		} catch (Exception e) {
			// Any failure here (no answer, HTTP error status, non-JSON reply) becomes
			// ERROR_NETWORK.
			throw new BaseException("camera cloud not reachable: " + e, ERROR_NETWORK);
		}
		// Only Result 1 succeeds; otherwise Rows holds the error text and Code the error code.
		if (answer.optInt("Result") != 1) {
			throw new BaseException(answer.optString("Rows"), answer.optInt("Code", ERROR_NETWORK));
		}
		List<CameraInfo> list = new ArrayList<CameraInfo>();
		JSONArray rows = answer.optJSONArray("Rows");
		// A missing Rows array gives an empty list.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			CameraInfo cameraInfo = new CameraInfo();
			cameraInfo.setCameraId(row.optString("CameraId"));
			cameraInfo.setCameraName(row.optString("CameraName"));
			cameraInfo.setDeviceId(row.optString("DeviceId"));
			cameraInfo.setIsShared(0);
			cameraInfo.setStatus(row.optInt("Status"));
			list.add(cameraInfo);
		}
		return list;
	}

	public void checkFeatureCode() {
	}

	public void clearVtduTokens() {
	}

	public void gotoLoginPage() {
		LogUtil.warnLog("EzvizAPI", "the camera cloud refused the access token; no sign-in page");
	}

	/** The stand-in cloud's reply to a GET (the device stand-in asks it too). */
	public static String httpGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read blocks until data arrives and returns -1 only at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
