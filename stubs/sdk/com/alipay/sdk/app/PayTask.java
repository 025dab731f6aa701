// Stand-in for the Alipay client SDK's payment call (PayTask.payV2 hands the order to the Alipay app and
// blocks until it answers). No payment can be made here: every order is answered unpaid (resultStatus 6001,
// the payer left without paying).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		// Only resultStatus is set; the Alipay SDK's result map also carries result and memo,
		// which read null here.
		result.put("resultStatus", "6001");
		return result;
	}
}
