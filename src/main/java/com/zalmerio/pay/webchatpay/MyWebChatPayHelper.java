package com.zalmerio.pay.webchatpay;

import android.app.Activity;

/**
 * Pays through the WeChat pay service.
 */
public class MyWebChatPayHelper {
	private Activity activity;

	public MyWebChatPayHelper(Activity activity) {
		this.activity = activity;
	}

	public void pay(String subject, String body, String price) {
		throw new UnsupportedOperationException("not yet");
	}
}
