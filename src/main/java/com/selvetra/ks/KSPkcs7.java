/*
 * hashType is a mutable static, so changing it affects every later signature in the process.
 */
package com.selvetra.ks;

/**
 * Signature settings shared by the PKCS#1 signer: hashType 2 signs with SHA-256, any other value
 * with SHA-1.
 */
public class KSPkcs7 {
	public static int hashType = 2;
}
