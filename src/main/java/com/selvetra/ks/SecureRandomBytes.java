/*
 * Hands out fresh random byte arrays, each filled by the SecureRandom that every instance creates
 * for itself.
 */
package com.selvetra.ks;

import java.security.SecureRandom;

/**
 * Random bytes from the platform's SecureRandom.
 */
public class SecureRandomBytes {
	private final SecureRandom random = new SecureRandom();

	public SecureRandomBytes(short mode) {
	}

	public byte[] generate(int length) {
		// A negative length throws NegativeArraySizeException here, and zero gives an empty array.
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}
}
