/*
 * Fetches a URL with a plain GET and returns its body as text, sharing the reading step with
 * MyHttpUtils.
 */
package com.zalmerio.net;

import com.zalmerio.base.MyExceptionHelper;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyJSONHelper {

	/**
	 * GETs the URL and returns the reply body (UTF-8), or "" when the request fails or the server
	 * does not answer 200.
	 */
	public static String getResponse(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Asking for the response code sends the GET; a failure to connect throws here and is
			// caught below, giving "".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return MyHttpUtils.readText(connection.getInputStream());
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
