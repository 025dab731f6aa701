package com.zalmerio.pay.alipay;

import android.app.Activity;

/**
 * Pays through the Alipay service.
 */
public class MyAlipayHelper {
	private Activity activity;

	public MyAlipayHelper(Activity activity) {
		this.activity = activity;
	}

	public void pay(String subject, String body, String price) {
		throw new UnsupportedOperationException("not yet");
	}
}
