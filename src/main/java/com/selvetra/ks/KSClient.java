/*
 * Runs one key exchange per session. keyInit draws a fresh 256-bit secret exponent and returns G^x
 * mod P for the server; keyFinal turns the server's reply into the SEED key and IV; encrypt then
 * uses them. keyFinal must follow keyInit because it needs the exponent, and encrypt must follow a
 * keyFinal that returned 0 because key and iv start out null. Calling keyInit again replaces the
 * exponent, so a retry starts a new exchange.
 */
package com.selvetra.ks;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The client side of the CRL server's session: a Diffie-Hellman exchange in the 2048-bit MODP
 * group of RFC 3526, whose secret (SHA-256) gives a SEED key (first 16 bytes) and IV (last 16)
 * for the messages. The server answers keyInit with 0x00 and its public value, or with 0xFF to
 * have the exchange done again (keyFinal then returns -100).
 */
public class KSClient {
	public static final BigInteger P = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
			+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
			+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
			+ "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	public static final BigInteger G = BigInteger.valueOf(2);
	public static final int RETRY = -100;

	private BigInteger secretExponent;
	private byte[] key;
	private byte[] iv;

	public byte[] keyInit() {
		// 256 random bits, so the exponent lies between 0 and 2^256 - 1.
		secretExponent = new BigInteger(256, new SecureRandom());
		// toByteArray gives two's-complement bytes, so a leading 0x00 appears whenever the top bit
		// is set.
		return G.modPow(secretExponent, P).toByteArray();
	}

	public int keyFinal(byte[] reply) throws Exception {
		if (reply == null || reply.length == 0) return -1;
		if (reply[0] == (byte) 0xFF) return RETRY;
		// An empty reply, or a first byte other than 0x00 or 0xFF, gives -1.
		if (reply[0] != 0) return -1;
		// The bytes after the status byte are read as an unsigned big-endian number.
		BigInteger serverPublic = new BigInteger(1, Arrays.copyOfRange(reply, 1, reply.length));
		// The shared value is hashed in its toByteArray form, including any leading zero byte, so
		// the server must hash the same encoding to get the same key.
		byte[] secret = MessageDigest.getInstance("SHA-256").digest(serverPublic.modPow(secretExponent, P).toByteArray());
		key = Arrays.copyOf(secret, 16);
		iv = Arrays.copyOfRange(secret, 16, 32);
		return 0;
	}

	public byte[] encrypt(byte[] data) {
		return KSUtil.encryptSeed(data, iv, key);
	}
}
