// Stand-in for the WeChat pay service (the WeChat SDK sends the order to the WeChat app, whose answer comes
// back with an errCode: 0 paid, -1 failed, -2 the payer left without paying); here one blocking call answers
// that errCode. No payment can be made here: every order is answered unpaid (-2).
package com.tencent.mm.pay;

import android.app.Activity;

public class WXPayTask {

	public WXPayTask(Activity activity) {
	}

	public int pay(String orderInfo) {
		return -2;
	}
}
