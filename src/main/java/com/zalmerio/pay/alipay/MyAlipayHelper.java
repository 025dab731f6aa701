/*
 * Builds an order string, runs Alipay's PayTask on a new thread and shows a toast with the outcome
 * on the UI thread.
 */
package com.zalmerio.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.MyUIHelper;

import java.util.Map;

/**
 * Pays through the Alipay service and tells the user how the payment ended.
 */
public class MyAlipayHelper {
	private static final boolean DEBUG = false;
	private static final String TAG = ".MyAlipayHelper";

	// Alipay's resultStatus of a paid order.
	private static final String STATUS_PAID = "9000";

	private Activity activity;

	public MyAlipayHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * PayTask blocks until Alipay answers, so it runs off the main thread; the answer is told on it.
	 */
	public void pay(String subject, String body, String price) {
		// Example: ("Fee", "Term", "1.00") gives subject=Fee&body=Term&total_amount=1.00.
		final String orderInfo = "subject=" + subject + "&body=" + body + "&total_amount=" + price;
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				MyLogger.d(DEBUG, TAG, "pay, result=" + result);

				// Only resultStatus 9000 counts as paid; any other status shows the unpaid
				// message.
				final String msg = STATUS_PAID.equals(result.get("resultStatus")) ? "支付成功" : "订单未支付";
				// Toasts must be shown on the main thread, hence the hop back.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						MyUIHelper.showShortToast(activity, msg);
					}
				});
			}
		}).start();
	}
}
