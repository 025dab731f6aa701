/*
 * Turns an NFC tag's id bytes into a printable hex string.
 */
package com.zalmerio.hardware.nfc;

import android.nfc.Tag;

public class MyNFCHelper {

	/**
	 * The tag's id as upper-case hex digits, in the order the tag gives its bytes.
	 */
	public static String getTagID(Tag tag) {
		StringBuilder result = new StringBuilder();
		for (byte b : tag.getId()) {
			// Masking turns byte -1 into 255, printed as "FF".
			result.append(String.format("%02X", b & 0xff));
		}
		return result.toString();
	}
}
