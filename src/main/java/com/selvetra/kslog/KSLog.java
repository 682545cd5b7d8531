/*
 * Static wrappers around Android Log that print nothing unless FLAG is true. printHex writes a
 * size line, then dumpBytes renders the bytes 16 per row: uppercase hex pairs built with
 * digitChar, padding, then a character column in which isControlChar swaps unprintable values for
 * '.'.
 */
package com.selvetra.kslog;

import android.util.Log;

public class KSLog {

	private static KSLog instance = new KSLog();
	/**
	 * This is false by default, so every method stays silent until a caller sets it.
	 */
	public static boolean FLAG = false;

	private KSLog() {

	}

	/**
	 * Returns the lowercase digit for i in radix r, for example 10 gives 'a' (10+87=97). Values
	 * outside the radix, or radixes outside 2..36, give '\0'.
	 */
	private static char digitChar(int i, int r) {

		if ((i >= r) || (i < 0) || (r < 2) || (r > 36))
			return '\0';
		char c = (char) (i < 10 ? i + 48 : i + 87);
		return c;

	}

	private static void dumpBytes(byte b[]) {

		if (!FLAG)
			return;

		int buffSize = 83;

		int len = 16;
		// This is ceiling division, so 20 bytes give (20+15)/16 = 2 rows.
		int rows = (b.length + len - 1) / len;
		int cursor = 0;

		Log.v("selvetra", "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef"); 
		Log.v("selvetra", "> ===============================================    ================"); 

		for (int row = 0; row < rows; row++) {

			StringBuffer sb = new StringBuffer(buffSize);
			// On a short last row this is the leftover count, for example 20 bytes in row 1 gives
			// min(16, 4) = 4.
			int bound = Math.min(len, b.length - (row * len));

			for (int col = 0; col < bound; col++) {
				cursor = row * len + col;
				char high = digitChar(((b[cursor] >> 4) & 0x0f), 16); 
				char low = digitChar((b[cursor] & 0x0f), 16); 
				sb.append(Character.toUpperCase(high)).append(
						Character.toUpperCase(low));
				sb.append(':'); 
			}

			// Fill in missing space
			if (len >= bound) {
				// This runs len-bound+1 times: a full row gets one 3-space pad, and a 4-byte row
				// gets 13, so the character column lines up.
				for (int i = len - bound; i >= 0; i--) {
					sb.append("   "); 
				}
			}

			for (int col = 0; col < bound; col++) {
				cursor = row * len + col;
				sb.append(isControlChar((char) b[cursor]) ? '.'
						: (char) b[cursor]);
			}

			Log.v("selvetra", "> " + sb); 
		}
	}

	private static boolean isControlChar(char c) {

		// Values 32..126 and 160 and above print as themselves. Everything below 32 and 127..159
		// shows as '.'.
		if ((c >= 32) && (c < 127) || (c >= 160)) {
			return false;
		}
		return true;
	}

	public static void d(String tag, String msg) {
		if (FLAG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (FLAG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (FLAG) {
			Log.i(tag, msg);
		}
	}

	public static void printHex(String tag, byte[] buff) {
		// A null tag or buffer skips all output.
		if (FLAG & (tag != null & buff != null)) {
			Log.v("selvetra", "> [" + tag + "] " + buff.length + "byte");
			dumpBytes(buff);
		}
	}

	public static void v(String tag, String msg) {
		if (FLAG) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (FLAG) {
			Log.w(tag, msg);
		}
	}
}
