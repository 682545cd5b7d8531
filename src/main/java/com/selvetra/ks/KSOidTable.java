/*
 * Holds comparison constants as byte arrays in the same form that KSCertificateBase stores, so a
 * certificate's key algorithm or policy can be matched byte for byte. oid() builds each OID
 * constant once, when the class loads: it encodes the dotted string with Bouncy Castle and strips
 * the two header bytes. The policy constants are grouped by CA prefix, and within a group they
 * differ only in their last arcs.
 */
package com.selvetra.ks;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers the library compares, as the content bytes of their DER encoding, and the
 * DER AlgorithmIdentifiers of the digests a PKCS#1 signature names. The POLICY_* entries are the
 * certificate-policy OIDs of the Korean accredited CAs for the usages KSX509Util labels.
 */
public class KSOidTable {
	/**
	 * Same form as KSCertificateBase.algOid, so the two can be compared directly.
	 */
	public static final byte[] rsaEncryptionOid = oid("1.2.840.113549.1.1.1");

	/**
	 * Unlike the OID constants, these arrays keep their SEQUENCE tag and length bytes.
	 */
	public static final byte[] sha1DigestInfo = {0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00};
	public static final byte[] sha256DigestInfo = {0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65,
			0x03, 0x04, 0x02, 0x01, 0x05, 0x00};

	// yessign (KFTC)
	public static final byte[] POLICY_GENERAL_PERSONAL_1 = oid("1.2.410.200005.1.1.1");
	public static final byte[] POLICY_BANK_CORPORATE = oid("1.2.410.200005.1.1.2");
	public static final byte[] POLICY_BANK_PERSONAL_1 = oid("1.2.410.200005.1.1.4");
	public static final byte[] POLICY_GENERAL_ENTERPRISE_1 = oid("1.2.410.200005.1.1.5");
	/**
	 * The sibling arcs 6.1, 6.2 and 6.8 share all content bytes except the last.
	 */
	public static final byte[] POLICY_RESTRICTED = oid("1.2.410.200005.1.1.6.1");
	public static final byte[] POLICY_CREDIT_CARD_1 = oid("1.2.410.200005.1.1.6.2");
	public static final byte[] POLICY_SPECIAL_PERSONAL = oid("1.2.410.200005.1.1.6.8");
	// SignKorea (KOSCOM)
	public static final byte[] POLICY_GENERAL_PERSONAL_2 = oid("1.2.410.200004.5.1.1.5");
	public static final byte[] POLICY_GENERAL_ENTERPRISE_2 = oid("1.2.410.200004.5.1.1.7");
	public static final byte[] POLICY_SECURITIES_INSURANCE = oid("1.2.410.200004.5.1.1.9");
	/**
	 * The content of POLICY_SECURITIES_INSURANCE is a prefix of this one, so a prefix match would
	 * confuse them. KSByteUtil.compare tells them apart by length.
	 */
	public static final byte[] POLICY_CREDIT_CARD_2 = oid("1.2.410.200004.5.1.1.9.2");
	public static final byte[] POLICY_SILVER_PERSONAL = oid("1.2.410.200004.5.1.1.10");
	// KICA
	public static final byte[] POLICY_GENERAL_PERSONAL_3 = oid("1.2.410.200004.5.2.1.2");
	public static final byte[] POLICY_BANK_PERSONAL_2 = oid("1.2.410.200004.5.2.1.7.1");
	public static final byte[] POLICY_CREDIT_CARD_3 = oid("1.2.410.200004.5.2.1.7.3");
	// NCASign
	public static final byte[] POLICY_SPECIAL_PURPOSE_PERSONAL = oid("1.2.410.200004.5.3.1.5");
	public static final byte[] POLICY_SPECIAL_PURPOSE_CORPORATE = oid("1.2.410.200004.5.3.1.6");
	public static final byte[] POLICY_SPECIAL_PURPOSE_SERVER = oid("1.2.410.200004.5.3.1.7");
	// CrossCert
	public static final byte[] POLICY_GENERAL_PERSONAL_4 = oid("1.2.410.200004.5.4.1.1");
	public static final byte[] POLICY_GENERAL_CORPORATE_1 = oid("1.2.410.200004.5.4.1.2");
	public static final byte[] POLICY_GENERAL_SERVER_1 = oid("1.2.410.200004.5.4.1.3");
	/**
	 * Arcs up to 127, such as 101 to 106 here, take one content byte each, so these entries differ
	 * from one another only in their final byte.
	 */
	public static final byte[] POLICY_RESTRICTED_BANK_1 = oid("1.2.410.200004.5.4.1.101");
	public static final byte[] POLICY_RESTRICTED_SECURITIES_1 = oid("1.2.410.200004.5.4.1.102");
	public static final byte[] POLICY_RESTRICTED_CIVIL_SERVICE = oid("1.2.410.200004.5.4.1.104");
	public static final byte[] POLICY_RESTRICTED_PERSONAL = oid("1.2.410.200004.5.4.1.105");
	public static final byte[] POLICY_RESTRICTED_CORPORATE = oid("1.2.410.200004.5.4.1.106");
	// TradeSign
	public static final byte[] POLICY_GENERAL_PERSONAL_5 = oid("1.2.410.200012.1.1.1");
	public static final byte[] POLICY_GENERAL_CORPORATE_2 = oid("1.2.410.200012.1.1.3");
	public static final byte[] POLICY_GENERAL_SERVER_2 = oid("1.2.410.200012.1.1.5");
	public static final byte[] POLICY_RESTRICTED_TRADE_PERSONAL = oid("1.2.410.200012.1.1.7");
	public static final byte[] POLICY_RESTRICTED_TRADE_CORPORATE = oid("1.2.410.200012.1.1.9");
	public static final byte[] POLICY_RESTRICTED_TRADE_SERVER = oid("1.2.410.200012.1.1.11");
	/**
	 * These use the same final arcs as the CrossCert restricted entries but sit under the prefix
	 * 200012 instead of 200004, so the _1 and _2 pairs never compare equal.
	 */
	public static final byte[] POLICY_RESTRICTED_BANK_2 = oid("1.2.410.200012.1.1.101");
	public static final byte[] POLICY_RESTRICTED_SECURITIES_2 = oid("1.2.410.200012.1.1.103");
	public static final byte[] POLICY_RESTRICTED_CREDIT_CARD = oid("1.2.410.200012.1.1.105");
	// GPKI
	public static final byte[] POLICY_GOVERNMENT_OFFICIAL = oid("1.2.410.100001.2.2.1");

	/** The content bytes of an OID's DER encoding (no tag or length). */
	static byte[] oid(String dotted) {
		// The first two arcs share one byte (1.2 gives 40*1 + 2 = 42), and larger arcs use
		// base-128 groups, e.g. 410 becomes 0x83 0x1A.
		try {
			byte[] der = new ASN1ObjectIdentifier(dotted).getEncoded();
			// Dropping exactly two bytes requires a one-byte length, which holds while the content
			// is under 128 bytes; every OID here is far shorter.
			byte[] content = new byte[der.length - 2];
			System.arraycopy(der, 2, content, 0, content.length);
			return content;
		} catch (IOException e) {
			// getEncoded's checked IOException is rethrown unchecked, so the static initializers
			// can call oid().
			throw new IllegalArgumentException(dotted, e);
		}
	}
}
