/*
 * Encrypts a string joined to a date with a symmetric cipher and returns Base64 text, and reverses
 * Base64 ciphertext back to a string. Each constructor sets the algorithm and the random-key flag,
 * then calls init, which fixes the key length, key bytes, skeySpec and cipher. encode and decode
 * share the one Cipher object and re-initialise it on every call. getInstance hands out one static
 * instance, and setRaw can swap the key after init.
 */
package com.nortedor.crypto;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class EnViewCrypto {

	/**
	 * getInstance creates this lazily, but every newInstance call replaces it, so callers holding
	 * the old object keep the old key.
	 */
	public static EnViewCrypto instance = null;

	private String algorithm;

	private KeyGenerator keygen;
	private SecretKey sKey;
	private boolean isUseRandomKey = false; // Use defined key by default

	// [String algorithm, int keyLength]
	private String[] algorithmSet = { "AES:128", "DES:56", };
	/**
	 * These are the key bytes behind skeySpec. init fills them from key or from a generated key,
	 * and setRaw can replace them.
	 */
	private byte[] raw;
	private byte[] key = "YOUR_16_BYTE_KEY".getBytes();

	private SecretKeySpec skeySpec;
	private Cipher cipher;

	/**
	 * This comes from the matching algorithmSet entry. It stays 0 when the algorithm is not
	 * listed, and is passed unchanged to keygen.init.
	 */
	private int algorithmLength;

	public EnViewCrypto() {
		this("AES"); // 기본 알고리즘
	}

	public EnViewCrypto(String algorithm) {
		this.algorithm = algorithm;
		this.init();
	}

	public EnViewCrypto(boolean isUseRandomKey) {
		this("AES", isUseRandomKey); // 기본 알고리즘
	}

	public EnViewCrypto(String algorithm, boolean isUseRandomKey) {
		this.isUseRandomKey = isUseRandomKey;
		this.algorithm = algorithm;
		this.init();
	}

	public static EnViewCrypto getInstance() {
		if (instance == null) {
			instance = newInstance();
		}
		return instance;
	}

	public static EnViewCrypto newInstance() {
		instance = new EnViewCrypto();
		return instance;
	}

	public static void main(String[] args) {

	}

	/**
	 * Decrypt mode is set on each call, so the result does not depend on whether encode used the
	 * shared cipher before.
	 */
	public byte[] decode(byte[] secKey) throws Exception {
		this.cipher.init(Cipher.DECRYPT_MODE, this.skeySpec);

		return cipher.doFinal(secKey);
	}

	/**
	 * The decrypted bytes become a String in the platform default charset and still end with the
	 * "_-_" plus date suffix that encode added.
	 */
	public String decoding(String original) throws Exception {

		byte[] enc_bytes = new BASE64Decoder().decodeBuffer((original));

		byte[] decoded = this.decode(enc_bytes);
		return new String(decoded);
	}

	/**
	 * For example, original "abc" with date "x" encrypts the bytes of "abc_-_x".
	 */
	public byte[] encode(String original, String date) throws Exception {

		this.cipher.init(Cipher.ENCRYPT_MODE, this.skeySpec);
		return cipher.doFinal((original + "_-_" + date).getBytes());
	}

	public String encoding(String raw, String date) throws Exception {

		byte[] encrypted = this.encode(raw, date);
		return new BASE64Encoder().encode(encrypted);
	}

	/**
	 * @return the raw
	 */
	public byte[] getRaw() {
		return raw;
	}

	/**
	 * Any exception here is printed and swallowed. skeySpec and cipher can then stay null, and
	 * encode or decode later fail on them.
	 */
	public void init() {

		if (this.algorithm == null || "".equals(this.algorithm)) {
			// defalt algorithm
			this.algorithm = "AES";
		}

		for (int i = 0; i < algorithmSet.length; i++) {
			String[] setup = algorithmSet[i].split(":");
			String algorithm = setup[0];
			int keyLength = Integer.parseInt(setup[1]);

			if (algorithm.equals(this.algorithm)) {
				this.algorithm = algorithm;
				this.algorithmLength = keyLength;
			}
		}

		if (!this.isUseRandomKey) {
			raw = this.key;
		}

		try {
			this.keygen = KeyGenerator.getInstance(this.algorithm); // 알고리즘 설정
			this.keygen.init(this.algorithmLength); // 키의 길이 설정
			if (this.isUseRandomKey) {
				// 암호키 동적 생성
				this.sKey = this.keygen.generateKey();
				raw = this.sKey.getEncoded();
			}
			this.skeySpec = new SecretKeySpec(this.raw, this.algorithm);
			this.cipher = Cipher.getInstance(this.algorithm);// 알고리즘 설정
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param key
	 *            the Base64-encoded raw key to set
	 */
	public void setRaw(String key) throws Exception {

		// Only the key spec is rebuilt, with the current algorithm. The next encode or decode call
		// picks it up through cipher.init.
		raw = new BASE64Decoder().decodeBuffer((key));
		this.skeySpec = new SecretKeySpec(this.raw, this.algorithm);
	}

}
