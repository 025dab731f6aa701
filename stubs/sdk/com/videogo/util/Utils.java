// Stand-in for the camera cloud SDK's helpers: error tips, play view size, saving a captured picture.
package com.videogo.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.hik.CASClient.CASClient;

import java.io.FileOutputStream;

public class Utils {

	/**
	 * The tip for a failure: the given text, the reason when the SDK knows the code, and the code;
	 * e.g. "播放失败，设备不在线(380010)".
	 */
	public static String getErrorTip(Context context, int resId, int errorCode) {
		// In this stub only the device-offline code gets a reason, and every other code shows just
		// the text and the code. The SDK's getErrorTip instead looks up a reason for many codes.
		String reason = null;
		if (errorCode == 380000 + CASClient.ERROR_DEVICE_OFFLINE) {
			reason = "设备不在线";
		}
		return context.getString(resId) + (reason == null ? "" : "，" + reason) + "(" + errorCode + ")";
	}

	/**
	 * Size of the play view: in portrait (1) it takes the given width and the video's height for
	 * it (or the default height when the ratio is unknown); otherwise it is the largest size with
	 * the video's ratio (height / width) that fits the screen area.
	 */
	public static RelativeLayout.LayoutParams getPlayViewLp(float ratio, int orientation, int localWidth, int localHeight, int screenWidth, int screenHeight) {
		int width;
		int height;
		if (orientation == 1) {
			width = localWidth;
			height = ratio > 0 ? (int) (localWidth * ratio) : localHeight;
		} else {
			width = screenWidth;
			height = screenHeight;
			if (ratio > 0) {
				if (screenWidth * ratio <= screenHeight) {
					height = (int) (screenWidth * ratio);
				} else {
					width = (int) (screenHeight / ratio);
				}
			}
		}
		return new RelativeLayout.LayoutParams(width, height);
	}

	/** Writes the JPEG to picFilePath and, as its thumbnail, to midPicFilePath (either may be null), unscaled and unrotated. */
	public static void saveCapturePictrue(String picFilePath, String midPicFilePath, byte[] jpegData, int jpegSize, int width, int height, Resources resources, int roteValue) {
		for (String path : new String[] { picFilePath, midPicFilePath }) {
			if (path == null) {
				continue;
			}
			try {
				FileOutputStream out = new FileOutputStream(path);
				try {
					out.write(jpegData, 0, jpegSize);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.errorLog("Utils", "saveCapturePictrue " + path + ": " + e);
			}
		}
	}
}
