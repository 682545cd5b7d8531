/*
 * Implements RSA PKCS#1 v1.5 encryption, decryption and signing on big integers held as int
 * arrays, least significant word first. Byte strings pass through bytesToInts and intsToBytes
 * around the modular steps, with padMessage, removePadding or emsaPkcs1Encode building or
 * stripping the encoded block. publicOp and privateOp run the exponentiation through ModularMath,
 * and privateOp switches to CRT when the key carries its components. The digest choice reads the
 * static KSPkcs7.hashType, so it depends on state set outside this class.
 */
package com.selvetra.ks;

import java.io.Serializable;

public class KSPkcs1 implements Serializable {

	int hLen = 20;

	byte fixedBlock[] = {	
		(byte)0xda, (byte)0x39, (byte)0xa3, (byte)0xee,
		(byte)0x5e, (byte)0x6b, (byte)0x4b, (byte)0x0d,
		(byte)0x32, (byte)0x55, (byte)0xbf, (byte)0xef,
		(byte)0x95, (byte)0x60, (byte)0x18, (byte)0x90,
		(byte)0xaf, (byte)0xd8, (byte)0x07, (byte)0x09
	};
	
	/**
	 * Byte i, counted from the least significant end, comes from word i/4 shifted by (i%4)*8 and
	 * lands at b[numBytes-i-1]. Example: {0x01020304} with numBytes 3 gives {02,03,04}, dropping
	 * the top byte.
	 */
	public static byte[] intsToBytes(int[] ints, int numBytes) {
		byte[] b = new byte[numBytes];
		for (int i=0; i<numBytes; i++)
			b[numBytes-i-1] = (byte)((ints[i >>> 2] >>> ((i & 0x3)<<3)) & 0xFF);
		return b;
	}
	
	/**
	 * Inverse of intsToBytes: the last byte fills the low bits of word 0. Example:
	 * {01,02,03,04,05} gives word0 0x02030405 and word1 0x01.
	 */
	public static int[] bytesToInts(byte[] b)
	{
		int result[] = new int[(b.length+3)/4];
		for(int ix=0;ix<b.length;ix++) 
		{
			result[ix>>>2] ^= ((b[b.length-ix-1]&0xFF)<<((ix&0x3)*8));
		}
		return result;
	}
	
	/**
	 * Same conversion, but ignores the first stripByte (most significant) bytes, so a 257-byte
	 * input with stripByte 1 yields 64 words.
	 */
	public static int[] bytesToInts(byte[] b, int stripByte)
	{
		int result[] = new int[(b.length - stripByte + 3)/4];
		for(int ix=0; ix<b.length-stripByte; ix++)
		{
			result[ix>>>2] ^= ((b[b.length-ix-1]&0xFF) << ((ix&0x3)*8));
		}
		return result;
	}

	/**
	 * k is the modulus length in bytes, and the ciphertext must be exactly k bytes long.
	 */
	public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey prvkey, byte[] c) throws KSException {
		byte[] M;

		int k = ModularMath.byteLength( prvkey.modulus, prvkey.nWordSize );
		if (k != c.length) throw new KSException("decryption error");

		int[] m = privateOp(prvkey, bytesToInts(c));

		// Producing k-1 bytes drops the leading 00 octet, so removePadding normally sees 02 as the
		// first byte.
		byte[] em = intsToBytes(m, k-1);

		M = removePadding(em);
		return M;
	}

	public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey pubkey, byte[] M) throws KSException{
		int k = ModularMath.byteLength(pubkey.modulus, pubkey.nWordSize);

		// The block is k-1 bytes and starts with 02, which keeps the integer below the modulus.
		// The output is then widened to k bytes.
		byte[] em = padMessage(M, k-1);

		int[] m = bytesToInts(em);

		int[] ints = publicOp(pubkey, m);

		byte[] C = KSPkcs1.intsToBytes(ints, k);

		return C; 
	}

	public byte[] RsassaPkcs1V15Sign(KSPkcs1PrivateKey prvkey, byte[] M) throws KSException{
		int k = ModularMath.byteLength( prvkey.modulus, prvkey.nWordSize );

		// As in encryption, the encoded block is k-1 bytes long, here starting with 01.
		byte[] EM = emsaPkcs1Encode(M, k-1);

		int[] int_m = bytesToInts(EM);
		int[] int_s = privateOpChecked(prvkey, int_m);

		byte[] S = KSPkcs1.intsToBytes(int_s, k);

		return S;
	}

	/**
	 * Accepts a block starting with 02, where the data starts at index 1, or with 00 02, where it
	 * starts at index 2.
	 */
	public byte[] removePadding(byte[] em) throws KSException {
		if (em.length < 10) throw new KSException("decoding error");

		int index = 1;

		if(em[0] != 2) {
			if( em[0] != 0 || em[1] != 2 )
				throw new KSException("decoding error : 1st byte is not 02 but " + em[0]);
			index = 2;
		}

		// skip the padding string up to and including its 00 separator
		int i = 0;
		// index finishes one past the first 00 byte, or past the last scanned byte if no zero
		// occurs.
		while ( i < em.length -2) {
			if( em[index ++]==0) break;
			i ++;
		}

		if( em[index - 1] != 0) throw new KSException("there is no 00 octet to separate PS");

		// A separator found too early, leaving index below 8, means the padding string was too
		// short.
		if( index < 8 ) throw new KSException("the length of PS is less than 8 octets");

		byte[] m = new byte[em.length - index];
		System.arraycopy(em, index, m, 0, em.length - index);

		return m;
	}

	/**
	 * Requiring mLen at most emLen-10 leaves at least 8 padding bytes. Example: emLen 255 and mLen
	 * 32 give psLen 221.
	 */
	public byte[] padMessage(byte[] M, int emLen) throws KSException{
		int mLen = M.length;
		if( mLen > emLen - 10 ) throw new KSException("message too long : mLen = " + mLen + ", emLen = " + emLen);

		int psLen = emLen - mLen - 2;
		SecureRandomBytes random = new SecureRandomBytes( (short)1 ); 
		byte[] PS = random.generate(psLen);
		byte[] rand;

		// Each zero byte in the random padding is redrawn until it is nonzero, since a zero there
		// would be read as the separator during decoding.
		for (int i=0; i<psLen; i++) {
			if (PS[i] == 0) {
				do {
					rand = random.generate(1);
					PS[i] = rand[0];
				} while(PS[i] == 0);
			}
		}

		// EM = 02 || PS || 00 || M; the leading 00 octet is left out since emLen is k - 1
		byte[] EM = new byte[emLen];
		EM[0] = 0x02;
		System.arraycopy(PS, 0, EM, 1, psLen);
		EM[1+psLen] = 0x00;
		System.arraycopy(M, 0, EM, psLen + 2, mLen);

		return EM;
	}

	public int[] publicOp(KSPkcs1PublicKey pubkey, int[] m) throws KSException{
		ModularMath math = new ModularMath();

		// The message may have no more words than the modulus.
		if( m.length > pubkey.nWordSize ) throw new KSException("message representative out of range : m.length = " + m.length + ", pubKey.nWordSize = " + pubkey.nWordSize);

		int[] c = math.modPowSized( m, m.length, pubkey.publicExponent, pubkey.publicExponent.length, pubkey.modulus, pubkey.modulus.length );
		return c;
	}

	public int[] privateOp(KSPkcs1PrivateKey prvkey, int[] c) throws KSException {
		ModularMath math = new ModularMath();

		if (c.length > prvkey.nWordSize)
			throw new KSException("ciphertext representative out of range : c.length = " + c.length);

		int[] m;

		// Uses plain exponentiation with the private exponent when any CRT component is empty, and
		// the CRT path otherwise.
		if( prvkey.dpWords == 0 || prvkey.dqWords == 0 || prvkey.qInvWords == 0 ) {
			m = math.modPow( c, prvkey.privateExponent, prvkey.modulus );
		}
		else {
			int[] m1;
			int[] m2;
			int[] ch;

			int cLen = c.length;
			int[] cInt = new int[ cLen ];
			System.arraycopy(c, 0, cInt, 0, c.length);
			ch = math.reduce(cInt, cLen, prvkey.p, prvkey.pWords);
			m1 = math.modPowSized(ch, ch.length, prvkey.dp, prvkey.dpWords, prvkey.p, prvkey.pWords);

			// cInt is refilled from c so the reduction modulo q starts again from the original
			// ciphertext.
			System.arraycopy(c, 0, cInt, 0, c.length);
			ch = math.reduce(cInt, cLen, prvkey.q, prvkey.qWords);
			m2 = math.modPowSized(ch, ch.length, prvkey.dq, prvkey.dqWords, prvkey.q, prvkey.qWords);

			int hLen;
			// Computes h = qInv·(m1−m2) mod p. When m1 < m2, p is added until the sum reaches m2,
			// so the subtraction stays non-negative. Each ModularMath result lives in math.buf1 or
			// math.buf2 with the returned word count, so the call order must be kept.
			if (math.compare(m1, m1.length, m2, m2.length) < 0) {
				hLen = math.add(m1, m1.length, prvkey.p, prvkey.pWords);
				while (math.compare(math.buf1, hLen, m2, m2.length) < 0)
					hLen = math.add(math.buf1, hLen, prvkey.p, prvkey.pWords);
				hLen = math.subtract(math.buf1, hLen, m2, m2.length);
			} else
				hLen = math.subtract(m1, m1.length, m2, m2.length);
			ch = math.multiply(math.buf2, hLen, prvkey.qInv, prvkey.qInvWords);
			ch = math.reduce(ch, ch.length, prvkey.p, prvkey.pWords);

			ch = math.multiply(ch, ch.length, prvkey.q, prvkey.qWords);
			// The result is m = m2 + q·h; the sum lands in math.buf1 and is copied out at its hLen
			// words.
			hLen = math.add(m2, m2.length, ch, ch.length);
			m = new int[ hLen ];
			System.arraycopy(math.buf1, 0, m, 0, hLen);
		}

		return m;
	}

	/**
	 * KSPkcs7.hashType 2 selects SHA-256 with a 32-byte digest, and any other value selects SHA-1
	 * with a 20-byte digest.
	 */
	public byte[] emsaPkcs1Encode(byte[] M, int emLen) throws KSException {
		byte[] H;
		
		if(KSPkcs7.hashType == 2) {
			H = new byte[ 32 ];
			KSSha2 sha = new KSSha2();
			sha.update(M, 0, M.length);
			sha.doFinal(H, 0);
		}
		else {
			H = new byte[ 20 ];
			KSSha1 sha = new KSSha1();
			sha.update(M, 0, M.length);
			sha.doFinal(H, 0);
		}

		byte[] T = null;
		
		if(KSPkcs7.hashType == 2) {
			// T is laid out as 30, len, DigestInfo prefix, 04, digest length, digest; the first
			// two bytes are reserved for the outer SEQUENCE header written afterwards.
			T = new byte[KSOidTable.sha256DigestInfo.length + H.length + 4];
			System.arraycopy(KSOidTable.sha256DigestInfo, 0, T, 2, KSOidTable.sha256DigestInfo.length);
			int index = 2 + KSOidTable.sha256DigestInfo.length;
			T[index++] = 0x04;
			T[index++] = 0x20;
			System.arraycopy(H, 0, T, index, H.length);
		}
		else {
			T = new byte[KSOidTable.sha1DigestInfo.length + H.length + 4];
			System.arraycopy(KSOidTable.sha1DigestInfo, 0, T, 2, KSOidTable.sha1DigestInfo.length);
			int index = 2 + KSOidTable.sha1DigestInfo.length;
			T[index++] = 0x04;
			T[index++] = 0x14;
			System.arraycopy(H, 0, T, index, H.length);
		}
		T[0] = 0x30;
		// The length fits in one byte and counts everything after the two header bytes.
		T[1] = (byte)(T.length - 2);

		// emLen must cover T, the 01 and 00 markers and at least 8 FF padding bytes.
		if (emLen < T.length + 10) throw new KSException("intended encoded message length too short : " + emLen);

		byte[] PS = new byte[emLen-T.length-2];
		for(int ix=0;ix<PS.length;ix++) PS[ix] = (byte)0xFF;

		byte[] EM = new byte[emLen];
		EM[0] = 0x01;
		System.arraycopy(PS, 0, EM, 1, PS.length);
		EM[1+PS.length] = 0x00;
		System.arraycopy(T, 0, EM, 1+PS.length+1, T.length);

		return EM;
	}

	/**
	 * Adds the signature-side range check before the same private-key operation that decryption
	 * uses.
	 */
	public int[] privateOpChecked(KSPkcs1PrivateKey prvkey, int[] m) throws KSException {
		if( m.length > prvkey.nWordSize )
			throw new KSException("message representative out of range : m.length = " + m.length );

		int s[] = privateOp( prvkey, m );

		return s;
	}

	/**
	 * Parses the encoded private key and signs; a failure in either step prints the trace and
	 * returns null instead of throwing.
	 */
	public byte[] pkcs1Sign(byte[] privateKey, byte[] settedMessage) {
		KSPkcs1PrivateKey keys = null;
		byte[] signedData = null;
		try {
			keys = new KSPkcs1PrivateKey(privateKey);
		} catch (KSException e) {
			e.printStackTrace();
			return null;	
		}
		try {
			signedData = RsassaPkcs1V15Sign(keys, settedMessage);
		} catch (KSException e) {
			e.printStackTrace();
			return null;	
		}
		return signedData;
	}
}
