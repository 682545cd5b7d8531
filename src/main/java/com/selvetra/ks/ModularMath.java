/*
 * Every operation converts its word arrays to BigInteger with toBig, computes with BigInteger and
 * converts back with toWords, so the word array is only a storage format. Results are padded with
 * leading zero words to the expected count, e.g. modPowSized returns modLen words. Each add or
 * subtract overwrites buf1 or buf2, so read the result before the next call.
 */
package com.selvetra.ks;

import java.math.BigInteger;

/**
 * Multi-precision arithmetic on numbers held as int arrays of 32-bit words, least significant
 * word first (as KSPkcs1.bytesToInts makes them); a length argument says how many words count.
 * add leaves its sum in buf1 and subtract its difference in buf2, and both return the word count.
 */
public class ModularMath {
	public int[] buf1;
	public int[] buf2;

	public static int byteLength(int[] value, int words) {
		// Counts significant bytes, e.g. 0x10000 has 17 bits and so needs 3 bytes, while zero
		// gives 0.
		return (toBig(value, words).bitLength() + 7) / 8;
	}

	public int[] modPowSized(int[] base, int baseLen, int[] exponent, int expLen, int[] modulus, int modLen) {
		return toWords(toBig(base, baseLen).modPow(toBig(exponent, expLen), toBig(modulus, modLen)), modLen);
	}

	public int[] modPow(int[] base, int[] exponent, int[] modulus) {
		return modPowSized(base, base.length, exponent, exponent.length, modulus, modulus.length);
	}

	public int[] reduce(int[] value, int valueLen, int[] modulus, int modLen) {
		return toWords(toBig(value, valueLen).mod(toBig(modulus, modLen)), modLen);
	}

	public int compare(int[] a, int aLen, int[] b, int bLen) {
		return toBig(a, aLen).compareTo(toBig(b, bLen));
	}

	public int add(int[] a, int aLen, int[] b, int bLen) {
		// One extra word holds a possible carry, e.g. 0xFFFFFFFF + 0xFFFFFFFF = 0x1FFFFFFFE fills
		// 2 words.
		int words = Math.max(aLen, bLen) + 1;
		buf1 = toWords(toBig(a, aLen).add(toBig(b, bLen)), words);
		return words;
	}

	public int subtract(int[] a, int aLen, int[] b, int bLen) {
		// The result is sized to a's length, so a must be at least b.
		buf2 = toWords(toBig(a, aLen).subtract(toBig(b, bLen)), aLen);
		return aLen;
	}

	public int[] multiply(int[] a, int aLen, int[] b, int bLen) {
		return toWords(toBig(a, aLen).multiply(toBig(b, bLen)), aLen + bLen);
	}

	static BigInteger toBig(int[] words, int length) {
		BigInteger value = BigInteger.ZERO;
		// Words past length are ignored, a length longer than the array is cut to the array's
		// size, and & 0xffffffffL reads each word as unsigned.
		for (int i = Math.min(length, words.length) - 1; i >= 0; i--) {
			value = value.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
		}
		return value;
	}

	/** The value in at least minWords words (more if it needs them). */
	static int[] toWords(BigInteger value, int minWords) {
		// (bitLength + 31) / 32 words hold the value, e.g. 33 bits need 2 words.
		int[] words = new int[Math.max(minWords, (value.bitLength() + 31) / 32)];
		for (int i = 0; i < words.length; i++) {
			// intValue keeps the low 32 bits of each shifted value.
			words[i] = value.shiftRight(32 * i).intValue();
		}
		return words;
	}
}
