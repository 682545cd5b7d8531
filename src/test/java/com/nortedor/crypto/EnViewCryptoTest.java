/*
 * Checks that EnViewCrypto joins two values with "_-_" and gets them back, through both the Base64
 * text form and the raw byte form. It also checks that a randomly keyed instance can be rebuilt
 * from its exported key.
 */
package com.nortedor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class EnViewCryptoTest {

    @Test
    public void encodingRoundTripsThroughBase64() throws Exception {
        EnViewCrypto crypto = EnViewCrypto.getInstance();

        String encoded = crypto.encoding("user01", "20261215");

        // decoding returns the two inputs joined by the separator, in the order given.
        assertEquals("user01_-_20261215", crypto.decoding(encoded));
    }

    @Test
    public void randomKeyEncryptsWithItsOwnKey() throws Exception {
        EnViewCrypto crypto = new EnViewCrypto(true);

        byte[] secret = crypto.encode("pw", "d");

        assertEquals(16, crypto.getRaw().length);
        assertFalse(Arrays.equals("YOUR_16_BYTE_KEY".getBytes(), crypto.getRaw()));
        assertArrayEquals("pw_-_d".getBytes(), crypto.decode(secret));
        // The text form is read with a MIME decoder, which accepts line breaks inside the Base64.
        assertArrayEquals("pw_-_d".getBytes(), crypto.decode(Base64.getMimeDecoder().decode(crypto.encoding("pw", "d"))));

        EnViewCrypto sameKey = new EnViewCrypto();
        // The key travels as standard Base64, and the second instance then decodes bytes the first
        // one produced.
        sameKey.setRaw(Base64.getEncoder().encodeToString(crypto.getRaw()));
        assertArrayEquals("pw_-_d".getBytes(), sameKey.decode(secret));
    }
}
