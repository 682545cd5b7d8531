/*
 * Turns bytes into hex text, two digits per byte, using KSUtil.toRadixDigit for each nibble.
 */
package com.selvetra.ks;

/**
 * Lowercase hexadecimal text of bytes.
 */
public class KSHex {

	public static String encodeLower(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// The high nibble comes first, e.g. 0xA5 gives "a5". Masking after the shift drops the
			// sign bits of a negative byte.
			sb.append(KSUtil.toRadixDigit((b >> 4) & 0x0f, 16)).append(KSUtil.toRadixDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

	/** Bytes separated by spaces, e.g. "0a ff 01". */
	public static String encodeLowerSpace(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(encodeLower(new byte[] {data[i]}));
		}
		return sb.toString();
	}
}
