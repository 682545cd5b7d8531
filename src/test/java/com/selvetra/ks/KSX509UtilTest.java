/*
 * Reads an issued personal certificate back through KSX509Util and compares each accessor with
 * what KsTestCerts put in: serial, issuer, subject, signature algorithm, VID length, policy name
 * and RSA modulus. Date accessors are checked per format code, and a second certificate with an
 * unlisted policy and SHA1withRSA covers the fallbacks and the refusal of bytes that are not a
 * certificate.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

public class KSX509UtilTest {
    private static KsTestCerts personal;

    @BeforeClass
    public static void issue() throws Exception {
        personal = KsTestCerts.issue("yessign", "홍길동()0012345", 4242, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
    }

    @Test
    public void readsTheCertificateFields() throws Exception {
        KSX509Util x509 = new KSX509Util(personal.cert);

        assertEquals("4242", x509.getSerialNumber());
        assertEquals("yessign", x509.getIssuerName());
        // The subject is built C first and CN last; the rendered name reverses that order and
        // lowercases the attribute names.
        assertEquals("cn=홍길동()0012345,ou=personal4IB,ou=KFB,o=yessign,c=kr", x509.getOwnerName());
        assertEquals(x509.getOwnerName(), x509.getSubjectName());
        assertEquals("홍길동()0012345", x509.getSubjectNameOnly());
        assertEquals("V3", x509.getVersionString());
        assertEquals("sha256RSA", x509.getSignatureAlgorithm());
        // VID length follows the signature hash: 32 bytes here for SHA-256, 20 below for SHA-1.
        assertEquals(32, x509.getVidMsg().length);
        assertEquals("범용개인", x509.getUsageType());
        // The modulus is held as words; ModularMath.toBig rebuilds it from nWordSize words to
        // compare with the JCE key.
        assertEquals(((RSAPublicKey) personal.keys.getPublic()).getModulus(),
                ModularMath.toBig(x509.getPublicKey().modulus, x509.getPublicKey().nWordSize));
    }

    @Test
    public void formatsItsDatesEachWay() throws Exception {
        KSX509Util x509 = new KSX509Util(personal.cert);

        // Code 0 gives the raw UTCTime of the start of validity and 1 the same date dotted;
        // formatVersionDate(3) gives the end date, and an unknown code gives an empty string.
        assertEquals("260101000000Z", x509.formatDate(0));
        assertEquals("2026.01.01", x509.formatDate(1));
        assertEquals("2027.01.01", x509.formatVersionDate(3));
        assertEquals("2026년 01월 01일00시00분00초", x509.getSignDateKorean());
        assertEquals("2027년 01월 01일00시00분00초", x509.getCertDateKorean());
        assertEquals("", x509.formatDate(7));
    }

    @Test
    public void otherPoliciesAlgorithmsAndBadInput() throws Exception {
        KsTestCerts other = KsTestCerts.issue("SignKorea", "user", 7, "SHA1withRSA", KSOidTable.oid("1.2.3.4"));
        KSX509Util x509 = new KSX509Util(other.cert);

        assertEquals("sha1RSA", x509.getSignatureAlgorithm());
        assertEquals(20, x509.getVidMsg().length);
        // An OID the table does not name falls back to the hex of its DER content: 1.2 encodes as
        // 40*1+2 = 0x2a, then 03 and 04.
        assertEquals("2a0304", x509.getUsageType());
        assertEquals("은행개인", new KSX509Util(KsTestCerts.issue("KICA", "u", 8, "SHA256withRSA",
                KSOidTable.POLICY_BANK_PERSONAL_2).cert).getUsageType());
        assertArrayEquals(other.cert, x509.getCert());
        try {
            new KSX509Util(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01});
            throw new AssertionError("parsed garbage");
        } catch (KSException expected) {
            // not a certificate
        }
    }
}
