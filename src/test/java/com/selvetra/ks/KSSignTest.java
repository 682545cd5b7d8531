/*
 * Runs the signing entry points of KSSign and KSKoscom under Robolectric, against a native library
 * loaded from target/native and certificates saved into emulated external storage. Every test
 * starts from setUp, which clears the NPKI tree, saves one 2048-bit certificate with its
 * password-encrypted key and reads it back as cert; tests that need more certificates add them
 * with saved. Results are checked outside the library: brief signatures with the JCE Signature
 * class and the issued public key, CMS output with Bouncy Castle's CMS parser. The int forms write
 * into a caller buffer and return a length or a failure code, which trimmed turns into an exact
 * copy.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.transkey.cipher.TransKeyCipher;

import standin.StubServers;

@RunWith(RobolectricTestRunner.class)
public class KSSignTest {
    /**
     * The signed content for every test; the string forms get it decoded back from UTF-8, so both
     * kinds of form sign the same bytes.
     */
    private static final byte[] MESSAGE = "pay 10000 KRW".getBytes(StandardCharsets.UTF_8);

    private KsTestCerts owner;
    private KSCertificate cert;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted before any save or load touches the store under
        // CertPaths.BASE_PATH.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes certificates left by earlier tests, such as those written by saved, so the list
        // loaded below holds only this test's certificate.
        KSCertificateTest.delete(new File(CertPaths.BASE_PATH, "NPKI"));
        // The native library must report a successful init before any signing call is made.
        assertEquals(KSResult.PATH_NATIVE_INIT_SUCC, KSCertificateManager.libInitialize(new File("target/native").getAbsolutePath()));
        owner = KsTestCerts.issue("yessign", "signer", 4242, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
        // Saved with the password-encrypted key, so the forms that take a password must decrypt it
        // with KsTestCerts.PASSWORD.
        KSCertificateManager.saveCertAndKey(owner.cert, owner.kisaKey(KsTestCerts.PASSWORD), context);
        cert = KSCertificateTest.only(KSCertificateLoader.getUserCertificateList(context));
    }

    /**
     * Checks a brief signature with the JCE and the issued public key, independent of the
     * library's own RSA code.
     */
    private boolean verifies(String algorithm, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(owner.keys.getPublic());
        verifier.update(MESSAGE);
        return verifier.verify(signature);
    }

    /** The CMS SignedData carries the message and one signature that the enclosed certificate verifies. */
    private void assertSignedData(byte[] cms) throws Exception {
        CMSSignedData signed = new CMSSignedData(cms);
        assertArrayEquals(MESSAGE, (byte[]) signed.getSignedContent().getContent());
        // Takes the first signer, finds the enclosed certificate by its signer ID, requires it to
        // be byte-identical to the issued one, then checks the signature with it.
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertArrayEquals(owner.cert, holder.getEncoded());
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)));
    }

    /**
     * Any length that is not positive is taken as a failure code, and the assert message carries
     * that code so its value shows in the report.
     */
    private static byte[] trimmed(byte[] buffer, int length) {
        assertTrue("native result " + length, length > 0);
        return Arrays.copyOf(buffer, length);
    }

    @Test
    public void signsWithTheCertificateAndPassword() throws Exception {
        String text = new String(MESSAGE, StandardCharsets.UTF_8);

        // Four string forms with the stored certificate and password: two return a bare RSA
        // signature, two return CMS SignedData.
        assertTrue(verifies("SHA256withRSA", KSSign.briefSign(cert, text, KsTestCerts.PASSWORD)));
        assertTrue(verifies("SHA256withRSA", KSSign.koscomBriefSign(cert, text, KsTestCerts.PASSWORD)));
        assertSignedData(KSSign.cmsSign(cert, text, KsTestCerts.PASSWORD));
        assertSignedData(KSSign.koscomSign(cert, text, KsTestCerts.PASSWORD));
        try {
            // A wrong password surfaces as a KSException whose message is the decimal value of
            // FAIL_PKCS_INVALID_PWD.
            KSSign.briefSign(cert, text, "wrong");
            throw new AssertionError("signed with a wrong password");
        } catch (KSException e) {
            assertEquals(String.valueOf(KSResult.FAIL_PKCS_INVALID_PWD), e.getMessage());
        }
    }

    @Test
    public void intFormsSignFromPathsAndFromRawCertificateAndKey() throws Exception {
        // One buffer is reused by every call; trimmed copies each result out before the next call
        // overwrites it.
        byte[] out = new byte[4096];

        // Path forms load the saved files and decrypt the key with the password; raw forms take
        // the certificate bytes and the unencrypted PKCS#8 key and need no password.
        assertTrue(verifies("SHA256withRSA", trimmed(out, KSSign.briefSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD))));
        assertTrue(verifies("SHA256withRSA", trimmed(out, KSSign.briefSign(out, MESSAGE, owner.cert, owner.plainKey))));
        assertTrue(verifies("SHA256withRSA", trimmed(out, KSSign.koscomBriefSign(out, MESSAGE, owner.cert, owner.plainKey))));
        assertSignedData(trimmed(out, KSSign.CMSSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD)));
        assertSignedData(trimmed(out, KSSign.CMSSign(out, MESSAGE, owner.cert, owner.plainKey)));
        assertSignedData(trimmed(out, KSSign.koscomCMSSign(out, MESSAGE, owner.cert, owner.plainKey)));
        assertEquals(KSResult.FAIL_PKCS_INVALID_PWD, KSSign.briefSign(out, MESSAGE, cert.getPath(), "wrong"));
        // A *_sig.cer path that does not exist fails when the files are read.
        assertEquals(KSResult.FAIL_PKCS_IO, KSSign.CMSSign(out, MESSAGE, "/no/GPKI/x_sig.cer", KsTestCerts.PASSWORD));
        // A 2048-bit key gives a 256-byte signature, which cannot fit into a 16-byte buffer.
        assertEquals(KSResult.FAIL_PKCS_MAKE_SIGNEDMSG, KSSign.briefSign(new byte[16], MESSAGE, owner.cert, owner.plainKey));
    }

    @Test
    public void aLongKoreanTextSigns() throws Exception {
        // 3000 Hangul syllables are 9000 bytes in UTF-8, content far longer than one RSA block.
        String text = "가".repeat(3000);

        for (byte[] cms : new byte[][] {KSSign.cmsSign(cert, text, KsTestCerts.PASSWORD), KSKoscom.cmsSign(cert, text, KsTestCerts.PASSWORD)}) {
            assertArrayEquals(text.getBytes(), (byte[]) new CMSSignedData(cms).getSignedContent().getContent());
        }
    }

    /** Saves a certificate and its key beside the owner's and returns its folder. */
    private static String saved(KsTestCerts certs) throws Exception {
        // Saves into the same store as setUp; the returned folder is named by the owner DN as
        // KSX509Util renders it, which is the path the path forms take.
        KSCertificateManager.saveCertAndKey(certs.cert, certs.kisaKey(KsTestCerts.PASSWORD), RuntimeEnvironment.getApplication());
        return CertPaths.BASE_PATH + "/NPKI/yessign/USER/" + new KSX509Util(certs.cert).getOwnerName();
    }

    private static String digestOf(byte[] cms) throws Exception {
        // Digest algorithm OID of the first signer.
        return new CMSSignedData(cms).getSignerInfos().getSigners().iterator().next().getDigestAlgOID();
    }

    @Test
    public void fileFormCmsHashFollowsTheKeySize() throws Exception {
        byte[] out = new byte[4096];
        // The default 2048-bit key gives SHA-256, OID 2.16.840.1.101.3.4.2.1.
        assertEquals("2.16.840.1.101.3.4.2.1", digestOf(trimmed(out, KSSign.CMSSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD))));
        // A 1024-bit key gives SHA-1, OID 1.3.14.3.2.26, although both certificates are signed
        // SHA256withRSA, so the file-based CMS form picks its hash by key size.
        String small = saved(KsTestCerts.issue("yessign", "small", 4243, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1, 1024));
        assertEquals("1.3.14.3.2.26", digestOf(trimmed(out, KSSign.CMSSign(out, MESSAGE, small, KsTestCerts.PASSWORD))));
    }

    /** What a secure keypad hands over: the session key under its shared secret, and the typed password under the session key. */
    private static String[] transKey(String secret, String password) throws Exception {
        // SHA-256 of the shared secret gives 32 bytes: bytes 0-15 are the SEED key and bytes 16-31
        // the IV for wrapping the session key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        // Exactly 16 ASCII bytes, one SEED key.
        byte[] session = "session-key-0001".getBytes(StandardCharsets.US_ASCII);
        byte[] envelope = seed(Arrays.copyOf(hash, 16), Arrays.copyOfRange(hash, 16, 32), session);
        // The password is encrypted under the session key with an all-zero IV, and both parts are
        // returned as hex.
        return new String[] {Hex.toHexString(envelope), Hex.toHexString(seed(session, new byte[16], password.getBytes(StandardCharsets.UTF_8)))};
    }

    /**
     * SEED-CBC with the padding of PaddedBufferedBlockCipher; the result length is what
     * processBytes wrote plus the final padded block from doFinal.
     */
    private static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        return Arrays.copyOf(out, length + cipher.doFinal(out, length));
    }

    @Test
    public void koscomFormsIncludingTheSecureKeypadPassword() throws Exception {
        String text = new String(MESSAGE, StandardCharsets.UTF_8);
        byte[] out = new byte[4096];
        String[] keypad = transKey("keypad-secret", KsTestCerts.PASSWORD);
        // checkTransKey and the TransKey signing forms take the envelope as raw bytes but the
        // password part as hex.
        byte[] envelope = Hex.decode(keypad[0]);

        assertTrue(verifies("SHA256withRSA", KSKoscom.briefSign(cert, text, KsTestCerts.PASSWORD)));
        assertSignedData(KSKoscom.cmsSign(cert, text, KsTestCerts.PASSWORD));
        assertTrue(verifies("SHA256withRSA", KSKoscom.koscomBriefSign(cert, text, KsTestCerts.PASSWORD)));
        assertSignedData(KSKoscom.koscomSign(cert, text, KsTestCerts.PASSWORD));
        assertTrue(verifies("SHA256withRSA", trimmed(out, KSKoscom.briefSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD))));
        assertSignedData(trimmed(out, KSKoscom.cmsSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD)));
        assertTrue(verifies("SHA256withRSA", trimmed(out, KSKoscom.koscomBriefSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD))));
        assertSignedData(trimmed(out, KSKoscom.koscomSign(out, MESSAGE, cert.getPath(), KsTestCerts.PASSWORD)));

        // Unwrapping the session key with the matching secret and then the password gives back the
        // typed password.
        assertEquals(KsTestCerts.PASSWORD, KSKoscom.checkTransKey(keypad[1], envelope, "keypad-secret"));
        assertTrue(verifies("SHA256withRSA", trimmed(out,
                KSKoscom.koscomBriefSignTransKey(out, MESSAGE, cert.getPath(), keypad[1], envelope, "keypad-secret"))));
        assertSignedData(trimmed(out, KSKoscom.koscomSignTransKey(out, MESSAGE, cert.getPath(), keypad[1], envelope, "keypad-secret")));
        assertSignedData(trimmed(out, KSKoscom.koscomCMSSignTransKey(out, MESSAGE, cert.getPath(), keypad[1], envelope, "keypad-secret")));
        // A different secret hashes to a different key and IV, so the session key cannot be
        // unwrapped and the call returns FAIL_TRANSKEY_DECRYPT.
        assertEquals(KSResult.FAIL_TRANSKEY_DECRYPT,
                KSKoscom.koscomBriefSignTransKey(out, MESSAGE, cert.getPath(), keypad[1], envelope, "other-secret"));

        // The public key read by path and the one read from certificate bytes must both equal
        // KSX509Util's encoding.
        byte[] publicKey = new KSX509Util(owner.cert).getPublicKeyBytes();
        assertArrayEquals(publicKey, KSKoscom.getPubKey(cert.getPath()));
        assertArrayEquals(publicKey, KSKoscom.getPubKey(owner.cert));
        // A one-byte ciphertext decrypts to null rather than throwing.
        assertEquals(null, new TransKeyCipher("s").decrypt("00"));
    }

    @Test
    public void envelopesTheIdentityNumberAndRandomWithSeed() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // 13 digits plus 12 bytes of text make 25 bytes, which padding grows to 32, inside the
        // 64-byte buffer.
        byte[] idAndRandom = (KsTestCerts.IDN + "random-bytes").getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[64];

        // Each array travels with its length; the returned count is how many bytes of out hold the
        // ciphertext.
        int length = KSSign.envIDNandRandom(out, idAndRandom, idAndRandom.length, key, key.length, iv, iv.length);
        assertArrayEquals(idAndRandom, KSUtil.decryptSeed(Arrays.copyOf(out, length), iv, key));
        // Without an identity number only the 20-byte random is enveloped, and no IV is passed:
        // decrypting with an all-zero IV must recover it.
        length = KSSign.envIDNandRandomWhitoutIDN(out, owner.random, owner.random.length, key, key.length);
        assertArrayEquals(owner.random, KSUtil.decryptSeed(Arrays.copyOf(out, length), new byte[16], key));
    }

    @Test
    public void crlServerTellsValidFromRevokedAndAnUnreachableServerIsReported() throws Exception {
        // Serial 9001 is the certificate the stub CRL server has to report as revoked.
        String revokedPath = saved(KsTestCerts.issue("yessign", "revoked", 9001, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1));

        // The certificate-object and path overloads of crlVerify both query the stub on localhost.
        assertEquals(KSResult.SUCC_CRL_VALID_CERT, KSCertificateManager.crlVerify(cert, "127.0.0.1", StubServers.CRL_PORT));
        assertEquals(KSResult.FAIL_CRL_INVALID_CERT, KSCertificateManager.crlVerify(revokedPath, "127.0.0.1", StubServers.CRL_PORT));
        // Port 1 is expected to refuse the connection, and the failure comes back as a result
        // code, not an exception.
        assertEquals(KSResult.FAIL_CRL_CONNECT_SERVER, KSCertificateManager.crlVerify(cert, "127.0.0.1", 1));
    }
}
