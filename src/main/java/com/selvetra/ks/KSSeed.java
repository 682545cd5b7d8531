/*
 * Wraps Bouncy Castle's SEED engine in CBC mode with no padding. Each call builds a fresh cipher,
 * so no state carries from one call to the next.
 */
package com.selvetra.ks;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA) in CBC mode on whole 16-byte blocks; padding is the caller's (see KSUtil).
 */
public class KSSeed {

	public byte[] CBCEncrypt(byte[] data, byte[] iv, byte[] key) throws KSException {
		return run(true, data, iv, key);
	}

	public byte[] CBCDecrypt(byte[] data, byte[] iv, byte[] key) throws KSException {
		return run(false, data, iv, key);
	}

	private static byte[] run(boolean encrypt, byte[] data, byte[] iv, byte[] key) throws KSException {
		try {
			BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
			// An IV that is not 16 bytes long makes init throw.
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
			// Without padding the output is the same length as the input, and doFinal throws
			// unless the length is a multiple of 16, e.g. 32 bytes give 32 while 17 bytes fail.
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int length = cipher.processBytes(data, 0, data.length, out, 0);
			cipher.doFinal(out, length);
			return out;
		} catch (Exception e) {
			throw new KSException("SEED: " + e.getMessage());
		}
	}
}
