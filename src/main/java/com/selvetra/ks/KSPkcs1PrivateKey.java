/*
 * Decodes an RSA private key once, in the constructor, and stores each component as ModularMath
 * words, least significant word first, with its word count beside it. The constructor tries PKCS#8
 * first and falls back to a bare PKCS#1 structure. If both fail it throws KSException, so a
 * constructed object always has every field set.
 */
package com.selvetra.ks;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

/**
 * An RSA private key (PKCS#8 PrivateKeyInfo, or a bare PKCS#1 RSAPrivateKey) as ModularMath
 * words, with its CRT parts.
 */
public class KSPkcs1PrivateKey {
	public int[] modulus;
	public int nWordSize;
	public int[] privateExponent;
	public int[] p, q, dp, dq, qInv;
	public int pWords, qWords, dpWords, dqWords, qInvWords;

	public KSPkcs1PrivateKey(byte[] der) throws KSException {
		RSAPrivateKey key;
		try {
			key = RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(der).parsePrivateKey());
		} catch (Exception notPkcs8) {
			try {
				key = RSAPrivateKey.getInstance(der);
			} catch (Exception e) {
				throw new KSException("not an RSA private key");
			}
		}
		// words() returns at least one word, so even a zero component has a length of 1.
		modulus = KSPkcs1PublicKey.words(key.getModulus());
		// For example, a 2048-bit modulus gives an nWordSize of 64.
		nWordSize = modulus.length;
		privateExponent = KSPkcs1PublicKey.words(key.getPrivateExponent());
		p = KSPkcs1PublicKey.words(key.getPrime1());
		q = KSPkcs1PublicKey.words(key.getPrime2());
		dp = KSPkcs1PublicKey.words(key.getExponent1());
		dq = KSPkcs1PublicKey.words(key.getExponent2());
		qInv = KSPkcs1PublicKey.words(key.getCoefficient());
		pWords = p.length;
		qWords = q.length;
		dpWords = dp.length;
		dqWords = dq.length;
		qInvWords = qInv.length;
	}
}
