/*
 * Reuses KSSha1's update and doFinal with SHA-256, so doFinal writes 32 bytes.
 */
package com.selvetra.ks;

/**
 * SHA-256 digest (32 bytes), fed in parts.
 */
public class KSSha2 extends KSSha1 {

	public KSSha2() {
		super("SHA-256");
	}
}
