// Stand-in for the camera cloud SDK's SMS verification dialog, asked for when the cloud wants the account verified.
package com.videogo.ui.util;

import android.content.Context;

public class VerifySmsCodeUtil {

	public interface OnVerifyListener {
		void onVerify(int verifyType, int verifyResult);
	}

	public static void openSmsVerifyDialog(int verifyType, Context context, OnVerifyListener listener) {
		throw new UnsupportedOperationException("not yet");
	}
}
