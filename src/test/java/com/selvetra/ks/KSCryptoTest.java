/*
 * Checks the library's SEED helpers, its rules for finding certificate and key files, and its own
 * PKCS#1 v1.5 RSA code against the JCE. One RSA certificate and key from KsTestCerts is issued
 * before any test and only read afterwards, while the path test writes copies into a temporary
 * folder made for each test. One test changes the static KSPkcs7.hashType and restores it in a
 * finally block, because pkcs1Sign reads that shared value and the other checks expect the SHA-256
 * default. Error cases go through assertRefused, which requires a KSException whose message starts
 * with the given text.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KSCryptoTest {
    /**
     * Issued once in issue() with serial 11, a 2048-bit key and a SHA256withRSA signature; tests
     * read its cert, plainKey and keys but never change them.
     */
    private static KsTestCerts owner;

    /**
     * A new temporary folder for every test, so the NPKI tree built in one test is gone in the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void issue() throws Exception {
        owner = KsTestCerts.issue("yessign", "owner", 11, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
    }

    @Test
    public void seedRoundTripsWithAndWithoutPadding() {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        byte[] text = "twenty bytes of text".getBytes();

        // Padded encryption rounds 20 bytes up to the next whole 16-byte block: 20 + 12 padding
        // bytes = 32.
        byte[] padded = KSUtil.encryptSeed(text, iv, key);
        assertEquals(32, padded.length);
        // The first 20 bytes differ from the plaintext, so the output is real ciphertext and not
        // the text followed by padding.
        assertFalse(Arrays.equals(Arrays.copyOf(padded, 20), text));
        assertArrayEquals(text, KSUtil.decryptSeed(padded, iv, key));

        // Cut to 16 bytes, one whole block, which is what the no-padding form needs.
        byte[] block = Arrays.copyOf(text, 16);
        byte[] raw = KSUtil.encryptSeedNoPadding(block, iv, key);
        assertEquals(16, raw.length);
        assertArrayEquals(block, KSUtil.decryptSeedNoPadding(raw, iv, key));
        // 20 bytes is not a multiple of 16, so the no-padding form returns null instead of
        // throwing.
        assertNull(KSUtil.encryptSeedNoPadding(text, iv, key));
        // a last byte of 0 is no padding: the wrong key or a damaged text
        assertNull(KSUtil.decryptSeed(KSUtil.encryptSeedNoPadding(new byte[16], iv, key), iv, key));
    }

    @Test
    public void certificateAndKeyFilePathsFollowTheFolderKind() throws Exception {
        // Builds a stored-certificate folder NPKI/<issuer>/USER/<owner> holding the fixed names
        // signCert.der and signPri.key.
        File npki = folder.newFolder("NPKI", "yessign", "USER", "cn=owner");
        Files.write(new File(npki, "signCert.der").toPath(), owner.cert);
        Files.write(new File(npki, "signPri.key").toPath(), owner.plainKey);

        // A folder path maps to the fixed file names inside it, joined with '/'.
        assertEquals(npki.getPath() + "/signCert.der", KSUtil.makeCertFilePath(npki.getPath()));
        assertEquals(npki.getPath() + "/signPri.key", KSUtil.makeKeyFilePath(npki.getPath()));
        // A path to a *_sig.cer file is its own certificate path, and its key path swaps the .cer
        // ending for .key; neither file has to exist for this.
        assertEquals("/x/GPKI/class2/123_sig.cer", KSUtil.makeCertFilePath("/x/GPKI/class2/123_sig.cer"));
        assertEquals("/x/GPKI/class2/123_sig.key", KSUtil.makeKeyFilePath("/x/GPKI/class2/123_sig.cer"));
        // The temporary root holds no certificate files directly, so both lookups give null.
        assertNull(KSUtil.makeCertFilePath(folder.getRoot().getPath()));
        assertNull(KSUtil.makeKeyFilePath(folder.getRoot().getPath()));
    }

    @Test
    public void rsaEncryptsDecryptsAndSignsInteroperably() throws Exception {
        KSPkcs1 pkcs1 = new KSPkcs1();
        KSPkcs1PublicKey publicKey = new KSX509Util(owner.cert).getPublicKey();
        KSPkcs1PrivateKey privateKey = new KSPkcs1PrivateKey(owner.plainKey);
        byte[] message = "session key 1234".getBytes();

        // Round trip inside the library: encrypt with the public key parsed from the certificate,
        // decrypt with the private key parsed from the plain PKCS#8 bytes.
        assertArrayEquals(message, pkcs1.RsaesPkcs1V15Decrypt(privateKey, pkcs1.RsaesPkcs1V15Encrypt(publicKey, message)));
        // Ciphertext made with the JCE's PKCS#1 v1.5 padding must decrypt too, so the library's
        // padding removal matches the standard.
        Cipher jce = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jce.init(Cipher.ENCRYPT_MODE, owner.keys.getPublic());
        assertArrayEquals(message, pkcs1.RsaesPkcs1V15Decrypt(privateKey, jce.doFinal(message)));

        // pkcs1Sign output must pass the JCE SHA256withRSA check, which pins the default digest
        // behind it.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(owner.keys.getPublic());
        verifier.update(message);
        assertTrue(verifier.verify(pkcs1.pkcs1Sign(owner.plainKey, message)));
        // hashType is a shared static read by pkcs1Sign; 1 makes it sign over SHA-1, and the
        // finally block puts back 2 so a failed assert cannot leave later tests signing with
        // SHA-1.
        KSPkcs7.hashType = 1;
        try {
            Signature sha1 = Signature.getInstance("SHA1withRSA");
            sha1.initVerify(owner.keys.getPublic());
            sha1.update(message);
            assertTrue(sha1.verify(pkcs1.pkcs1Sign(owner.plainKey, message)));
        } finally {
            KSPkcs7.hashType = 2;
        }
    }

    @Test
    public void rsaPaddingErrorsAreRefused() throws Exception {
        KSPkcs1 pkcs1 = new KSPkcs1();
        KSPkcs1PrivateKey privateKey = new KSPkcs1PrivateKey(owner.plainKey);

        // A 10-byte ciphertext is far shorter than the 256-byte modulus of the 2048-bit key.
        assertRefused(() -> pkcs1.RsaesPkcs1V15Decrypt(privateKey, new byte[10]), "decryption error");
        // Five bytes are fewer than the 11 bytes that the smallest PKCS#1 v1.5 block needs.
        assertRefused(() -> pkcs1.removePadding(new byte[5]), "decoding error");
        // Block type 2 in the first byte followed only by nonzero 0x11 bytes, so the 00 separator
        // before the message is never found.
        byte[] noSeparator = new byte[20];
        Arrays.fill(noSeparator, (byte) 0x11);
        noSeparator[0] = 2;
        assertRefused(() -> pkcs1.removePadding(noSeparator), "there is no 00 octet");
        // A zero at index 1 supplies the separator, leaving the first byte 5 as the only fault.
        byte[] notType2 = noSeparator.clone();
        notType2[0] = 5;
        notType2[1] = 0;
        assertRefused(() -> pkcs1.removePadding(notType2), "decoding error : 1st byte is not 02");
        // Type-2 padding needs 11 bytes of overhead: 250 + 11 = 261, more than the 255-byte block.
        assertRefused(() -> pkcs1.padMessage(new byte[250], 255), "message too long");
        // With the SHA-256 default the DigestInfo alone is 51 bytes, and adding 11 padding bytes
        // needs 62, more than 40.
        assertRefused(() -> pkcs1.emsaPkcs1Encode("m".getBytes(), 40), "intended encoded message length too short");
        // Three bytes are not a PKCS#8 key; pkcs1Sign reports that by returning null, not by
        // throwing.
        assertNull(pkcs1.pkcs1Sign(new byte[] {1, 2, 3}, "m".getBytes()));
    }

    /**
     * Lets lambdas that return a value and throw checked exceptions be passed to assertRefused.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /**
     * The AssertionError raised when the call succeeds is not a KSException, so it escapes the
     * catch and fails the test; other exception types propagate as well. Messages are matched by
     * prefix, so detail appended after the given text still passes.
     */
    private static void assertRefused(Call call, String message) throws Exception {
        try {
            call.run();
            throw new AssertionError("no error for " + message);
        } catch (KSException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
