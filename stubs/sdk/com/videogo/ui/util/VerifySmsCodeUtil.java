// Stand-in for the camera cloud SDK's SMS verification dialog, asked for when the cloud wants the account verified.
package com.videogo.ui.util;

import android.content.Context;

public class VerifySmsCodeUtil {

	/** The verify result of a dialog the stand-in cannot open (0 is verified). */
	public static final int VERIFY_FAILED = -1;

	public interface OnVerifyListener {
		void onVerify(int verifyType, int verifyResult);
	}

	/** No SMS verification is part of the stand-in: the listener hears at once that the account is not verified. */
	public static void openSmsVerifyDialog(int verifyType, Context context, OnVerifyListener listener) {
		listener.onVerify(verifyType, VERIFY_FAILED);
	}
}
