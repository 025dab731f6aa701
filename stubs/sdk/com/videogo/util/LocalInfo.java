// Stand-in for the camera cloud SDK's local information: screen size, access token, hardware code, ad picture URL.
package com.videogo.util;

public class LocalInfo {

	private static LocalInfo instance = null;

	private String adUrl = "";
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int navigationBarHeight = 0;

	private LocalInfo() {
	}

	public static synchronized LocalInfo getInstance() {
		if (instance == null) {
			instance = new LocalInfo();
		}
		return instance;
	}

	public String getAccessToken() {
		throw new UnsupportedOperationException("not yet");
	}

	public String getHardwareCode() {
		throw new UnsupportedOperationException("not yet");
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public int getNavigationBarHeight() {
		return navigationBarHeight;
	}

	public void setNavigationBarHeight(int navigationBarHeight) {
		this.navigationBarHeight = navigationBarHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenWidthHeight(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
}
