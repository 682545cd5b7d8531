/*
 * Encrypts short strings with one fixed key and IV built into the class, so the same plaintext
 * always gives the same Base64 text. Both directions go through run(), which builds a fresh padded
 * CBC cipher on each call, so no cipher state is shared between calls or threads. Failures come
 * back as null, not as exceptions.
 */
package kr.ac.vallavo.portal.common.yutil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED (KISA) in CBC mode with PKCS#7 padding, for the values the app keeps in its preferences
 * (id, password, PIN). Text is UTF-8; the ciphertext is Base64.
 */
public class KisaSeedCBC {
    /**
     * Each is 16 ASCII bytes, the key and block size SEED uses; changing either makes every stored
     * value unreadable.
     */
    private static final byte[] KEY = "vallavo-portal-k".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "vallavo-portal-v".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String plain) {
        // Null passes through as null. An empty string still encrypts to one 16-byte padding
        // block, which is 24 Base64 characters.
        if (plain == null) return null;
        try {
            byte[] out = run(true, plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the text on one line, so it can be stored and compared as a single
            // preference value.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (InvalidCipherTextException e) {
            return null;
        }
    }

    /** Returns null when the text is not a ciphertext of this class. */
    public static String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) return null;
        try {
            // Bad Base64 throws IllegalArgumentException, and a length that is not a multiple of
            // 16 throws a runtime DataLengthException; both, like bad padding, end as null.
            byte[] out = run(false, Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (RuntimeException | InvalidCipherTextException e) {
            return null;
        }
    }

    private static byte[] run(boolean encrypt, byte[] input) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(KEY), IV));
        // getOutputSize is an upper bound that includes padding. Encrypting 5 bytes reserves and
        // fills 16, but decrypting those 16 reserves 16 and yields 5, so the copy below trims to
        // the real length.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, out, 0);
        // doFinal writes the last block after the bytes processBytes already emitted, starting at
        // length.
        length += cipher.doFinal(out, length);
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }
}
