/*
 * Compares byte arrays as unsigned values and reads the header of one DER element. A caller of
 * parseElement finds the element's contents at valueOffset and reads length bytes from there.
 */
package com.selvetra.ks;

/**
 * Byte array comparison and DER element reading.
 */
public class KSByteUtil {

	/** 0 when both hold the same bytes, otherwise the sign of the first difference (null sorts first). */
	public static int compare(byte[] a, byte[] b) {
		if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
		int common = Math.min(a.length, b.length);
		int result = compareRange(a, 0, b, 0, common);
		// When one array is a prefix of the other, the shorter one sorts first, e.g. {1} before
		// {1, 0}.
		return result != 0 ? result : Integer.compare(a.length, b.length);
	}

	/** Compares length bytes of a from aOffset with b from bOffset, unsigned; -1 when a range runs out. */
	public static int compareRange(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (a == null || b == null || a.length < aOffset + length || b.length < bOffset + length) return -1;
		for (int i = 0; i < length; i++) {
			// Masking with 0xff makes 0x80..0xff larger than 0x00..0x7f, so 0xff sorts after 0x01
			// rather than before it as a signed byte would.
			int diff = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (diff != 0) return diff < 0 ? -1 : 1;
		}
		return 0;
	}

	/** Reads the tag and length of the DER element at offset. */
	public static AsnElement parseElement(byte[] buf, int offset) throws KSException {
		try {
			AsnElement element = new AsnElement();
			element.tag = buf[offset] & 0xff;
			int pos = offset + 1;
			int first = buf[pos++] & 0xff;
			// A first length byte below 0x80 is the length itself. Otherwise its low seven bits
			// count the big-endian length bytes that follow, e.g. 82 01 2C gives 300.
			// element.length starts at 0, so the loop can shift into it directly.
			if (first < 0x80) {
				element.length = first;
			} else {
				for (int i = 0; i < (first & 0x7f); i++) {
					element.length = (element.length << 8) | (buf[pos++] & 0xff);
				}
			}
			element.valueOffset = pos;
			return element;
		} catch (RuntimeException e) {
			throw new KSException("invalid DER element at " + offset);
		}
	}
}
