/*
 * Wraps a JCA MessageDigest behind an update/doFinal interface; KSSha2 reuses it for SHA-256 by
 * passing a different algorithm name.
 */
package com.selvetra.ks;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest (20 bytes), fed in parts.
 */
public class KSSha1 {
	private final MessageDigest digest;

	public KSSha1() {
		this("SHA-1");
	}

	protected KSSha1(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// The Java platform requires SHA-1 and SHA-256, so this is not expected for either
			// name used here.
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] input, int offset, int length) {
		digest.update(input, offset, length);
	}

	public void doFinal(byte[] output, int offset) {
		// digest() also resets the object, so it is ready for a new message. output needs 20 free
		// bytes from offset, or 32 for SHA-256.
		byte[] hash = digest.digest();
		System.arraycopy(hash, 0, output, offset, hash.length);
	}
}
