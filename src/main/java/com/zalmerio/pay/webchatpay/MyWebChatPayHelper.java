/*
 * Builds an order string, runs WXPayTask's pay on a new thread and shows a toast with the outcome
 * on the UI thread.
 */
package com.zalmerio.pay.webchatpay;

import android.app.Activity;

import com.tencent.mm.pay.WXPayTask;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;

/**
 * Pays through the WeChat pay service and tells the user how the payment ended.
 */
public class MyWebChatPayHelper {
	private static final boolean DEBUG = false;
	private static final String TAG = ".MyWebChatPayHelper";

	// WeChat's errCode of a paid order.
	private static final int ERR_OK = 0;

	private Activity activity;

	public MyWebChatPayHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The pay call blocks until WeChat answers, so it runs off the main thread; the answer is told on it.
	 */
	public void pay(String subject, String body, String price) {
		// Same layout as the Alipay order, but the price goes in total_fee: ("Fee", "Term", "100")
		// gives subject=Fee&body=Term&total_fee=100.
		final String orderInfo = "subject=" + subject + "&body=" + body + "&total_fee=" + price;
		// Each call starts its own thread, so two quick calls start two payments.
		new Thread(new Runnable() {
			public void run() {
				int errCode = new WXPayTask(activity).pay(orderInfo);
				MyLogger.d(DEBUG, TAG, "pay, errCode=" + errCode);

				// Only errCode 0 counts as paid; every other code shows the unpaid message.
				final String msg = errCode == ERR_OK ? "支付成功" : "订单未支付";
				activity.runOnUiThread(new Runnable() {
					public void run() {
						MyUIHelper.showShortToast(activity, msg);
					}
				});
			}
		}).start();
	}
}
