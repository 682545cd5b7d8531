/*
 * Parses a DER certificate with Bouncy Castle once, in the constructor, and copies its parts into
 * public fields in the forms the rest of the library compares: names as KSX500Name, dates as UTC
 * text bytes, and OIDs as the content bytes from KSOidTable.oid. Any parse failure becomes a
 * KSException. After a successful parse every field is set except extensionBytes and
 * certificate.policy.oid, which stay null when there are no extensions or no policies extension.
 * The no-argument constructor leaves every field null or zero.
 */
package com.selvetra.ks;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.TBSCertificate;

/**
 * The fields of an X.509 (DER) certificate that the library reads. Dates are UTC
 * "yyMMddHHmmssZ" text; OIDs are the content bytes of their encoding.
 */
public class KSCertificateBase {
	/**
	 * sigAlgName and signatureAlgorithm always hold the same text, e.g. sha256RSA, or the dotted
	 * OID when the algorithm has no short name.
	 */
	public String sigAlgName;
	public String signatureAlgorithm;
	/** OID of the subject public key's algorithm. */
	public byte[] algOid;
	/** The subject public key itself (an RSAPublicKey). */
	public byte[] publicKeyBytes;
	public BigInteger serialNumber;
	public int version;
	public KSX500Name issuerName;
	public KSX500Name ownerName;
	/** Start of validity. */
	public byte[] issueDate;
	/** End of validity. */
	public byte[] versionDate;
	/**
	 * The encoded Extensions SEQUENCE, or null when the certificate has none.
	 */
	public byte[] extensionBytes;
	/**
	 * The signature BIT STRING's bytes; certificate.signature refers to this same array.
	 */
	public byte[] signatureBytes;
	/**
	 * A copy of the DER bytes the constructor received.
	 */
	public byte[] rawBytes;
	public CertInfo certInfo;
	public CertBody certificate;

	/** Issuer organization and serial number (decimal) as text bytes. */
	public static class CertInfo {
		/**
		 * The issuer's O value, empty when the issuer has none.
		 */
		byte[] issuer;
		/**
		 * The serial number as decimal ASCII, e.g. serial 0x1F4 gives the bytes of "500".
		 */
		byte[] serialNumber;

		public byte[] getIssuer() {
			return issuer;
		}

		public byte[] getSerialNumber() {
			return serialNumber;
		}
	}

	public static class Policy {
		/** The first certificate policy's OID, null without a policies extension. */
		public byte[] oid;
	}

	public static class CertBody {
		public Policy policy = new Policy();
		public byte[] signature;
	}

	public KSCertificateBase() {
	}

	public KSCertificateBase(byte[] der) throws KSException {
		Certificate cert;
		try {
			cert = Certificate.getInstance(der);
		} catch (RuntimeException e) {
			throw new KSException("not an X.509 certificate");
		}
		// Guards against getInstance yielding no object instead of throwing.
		if (cert == null) throw new KSException("not an X.509 certificate");
		try {
			TBSCertificate tbs = cert.getTBSCertificate();
			// Cloned so that later changes to the caller's array don't reach rawBytes.
			rawBytes = der.clone();
			// The version as a 1-based number, e.g. 3 for a v3 certificate.
			version = tbs.getVersionNumber();
			serialNumber = tbs.getSerialNumber().getValue();
			issuerName = new KSX500Name(tbs.getIssuer());
			ownerName = new KSX500Name(tbs.getSubject());
			issueDate = utc(tbs.getStartDate().getDate());
			versionDate = utc(tbs.getEndDate().getDate());
			signatureAlgorithm = sigAlgName = algorithmName(cert.getSignatureAlgorithm().getAlgorithm());
			algOid = KSOidTable.oid(tbs.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId());
			publicKeyBytes = tbs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			signatureBytes = cert.getSignature().getBytes();
			certificate = new CertBody();
			certificate.signature = signatureBytes;
			Extensions extensions = tbs.getExtensions();
			if (extensions != null) {
				extensionBytes = extensions.getEncoded();
				CertificatePolicies policies = CertificatePolicies.fromExtensions(extensions);
				if (policies != null) {
					// Only the first policy is kept. An empty policy list throws here, and the
					// exception ends up as a KSException.
					PolicyInformation first = policies.getPolicyInformation()[0];
					certificate.policy.oid = KSOidTable.oid(first.getPolicyIdentifier().getId());
				}
			}
			certInfo = new CertInfo();
			certInfo.issuer = issuerName.organization;
			certInfo.serialNumber = serialNumber.toString().getBytes(StandardCharsets.US_ASCII);
		} catch (IOException | RuntimeException e) {
			throw new KSException("unreadable certificate: " + e.getMessage());
		}
	}

	/**
	 * Only the two listed RSA signature OIDs get short names; every other OID passes through in
	 * dotted form.
	 */
	private static String algorithmName(ASN1ObjectIdentifier oid) {
		switch (oid.getId()) {
			case "1.2.840.113549.1.1.5":
				return "sha1RSA";
			case "1.2.840.113549.1.1.11":
				return "sha256RSA";
			default:
				return oid.getId();
		}
	}

	private static byte[] utc(Date date) {
		// A two-digit year is followed by month, day and time, e.g. a time of 09:05:07 ends the
		// text in 090507Z.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
		// Without this line the text would use the device's default time zone, yet still end in Z.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date).getBytes(StandardCharsets.US_ASCII);
	}
}
