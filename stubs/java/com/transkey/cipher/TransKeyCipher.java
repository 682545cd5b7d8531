/*
 * Stand-in for the secure keypad's cipher (TransKey; the vendor's library can't be had). The
 * keypad hands over the session key enveloped under a shared secret (setKey: SEED-CBC with the
 * key and IV taken from SHA-256 of the secret, PKCS#7 padding) and the typed text encrypted under
 * that session key (decrypt: hex of SEED-CBC with a zero IV, PKCS#7 padding).
 */
package com.transkey.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

public class TransKeyCipher {
    private final String secret;
    private byte[] sessionKey;

    public TransKeyCipher(String secret) {
        this.secret = secret;
    }

    public void setKey(byte[] envelope) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            sessionKey = seed(Arrays.copyOf(hash, 16), Arrays.copyOfRange(hash, 16, 32), envelope);
        } catch (Exception e) {
            sessionKey = null;
        }
    }

    /** The plain text, or null when the session key or the data doesn't unwrap. */
    public String decrypt(String hexData) {
        if (sessionKey == null || sessionKey.length != 16) return null;
        try {
            return new String(seed(sessionKey, new byte[16], Hex.decode(hexData)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        length += cipher.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }
}
