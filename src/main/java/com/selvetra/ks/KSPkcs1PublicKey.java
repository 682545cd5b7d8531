/*
 * Decodes an RSA public key in the constructor into ModularMath words. It tries a bare PKCS#1
 * RSAPublicKey before a SubjectPublicKeyInfo, and throws KSException if both fail.
 */
package com.selvetra.ks;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * An RSA public key (PKCS#1 RSAPublicKey, or an X.509 SubjectPublicKeyInfo holding one) as
 * ModularMath words.
 */
public class KSPkcs1PublicKey {
	public int[] modulus;
	public int nWordSize;
	public int[] publicExponent;

	public KSPkcs1PublicKey(byte[] der) throws KSException {
		RSAPublicKey key;
		try {
			key = RSAPublicKey.getInstance(ASN1Primitive.fromByteArray(der));
		} catch (Exception notPkcs1) {
			try {
				key = RSAPublicKey.getInstance(SubjectPublicKeyInfo.getInstance(der).parsePublicKey());
			} catch (Exception e) {
				throw new KSException("not an RSA public key");
			}
		}
		modulus = words(key.getModulus());
		nWordSize = modulus.length;
		publicExponent = words(key.getPublicExponent());
	}

	/**
	 * Shared with KSPkcs1PrivateKey. A minWords of 1 means zero becomes {0} and 65537 becomes
	 * {0x10001}; no zero words are added above the highest used word.
	 */
	static int[] words(BigInteger value) {
		return ModularMath.toWords(value, 1);
	}
}
