// Stand-in for the camera cloud SDK's local information: screen size, access token, hardware code, ad picture URL.
package com.videogo.util;

public class LocalInfo {

	/** The code by which the camera cloud knows this phone (the stand-in's phones all have the same one). */
	private static final String HARDWARE_CODE = "STANDIN-PHONE-0001";

	private static LocalInfo instance = null;

	private String accessToken = null;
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

	/** The camera cloud's access token, as EzvizAPI.setAccessToken last set it. */
	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getHardwareCode() {
		return HARDWARE_CODE;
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
