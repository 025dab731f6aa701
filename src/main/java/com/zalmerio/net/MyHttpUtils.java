/*
 * Sends HTTP requests over HttpURLConnection and turns the reply into a string; readText is also
 * used by MyJSONHelper for its GET replies.
 */
package com.zalmerio.net;

import com.zalmerio.base.MyExceptionHelper;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MyHttpUtils {

	/**
	 * Posts the pairs as a UTF-8 form and returns the reply body, or "" when the request fails
	 * or the server does not answer 200.
	 */
	public static String httpPost(String url, List<BasicNameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// A null list, or a pair with a null name or value, throws inside the try and so
			// yields "".
			for (BasicNameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				form.append('=');
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body's exact length is known, so it is streamed with that Content-Length instead
			// of being buffered.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// A non-200 reply and a 200 with an empty body both give "", so callers cannot tell
			// them apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readText(connection.getInputStream());
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static String readText(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		// Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split across
		// two reads still decodes whole.
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
