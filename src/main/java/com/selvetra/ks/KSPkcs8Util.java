/*
 * Opens, checks, re-encrypts and reads the password-protected private key files. Every public
 * method goes through getDecryptedPrivateKey, which parses the EncryptedPrivateKeyInfo and hands
 * its algorithm identifier to seed(); seed() turns the password into a SEED key and IV under
 * either the KISA scheme or PBES2. A wrong password shows up as decrypted bytes that fail to parse
 * as a PrivateKeyInfo, so it is reported as null rather than as an exception, and the file-based
 * methods turn that null into KSResult codes. userVerify then double-hashes the decrypted random
 * attribute with an identity number and compares the result with the VID in the certificate's
 * subject alternative name.
 */
package com.selvetra.ks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Private keys as the Korean accredited CAs issue them: a PKCS#8 EncryptedPrivateKeyInfo,
 * SEED-CBC under a password, either with KISA's pbeWithSHA1AndSEED-CBC (PBKDF1 with SHA-1; the
 * key is the first 16 bytes of the derived 20, the IV the first 16 bytes of SHA-1 of the last 4)
 * or with PBES2 (PBKDF2 and seedCBC with its IV). The decrypted PrivateKeyInfo carries the
 * "random" attribute that, with the owner's identity number, yields the certificate's VID.
 */
public class KSPkcs8Util {
	/**
	 * Selects the PBKDF1 branch of seed().
	 */
	static final String PBE_SHA1_SEED = "1.2.410.200004.1.15";
	static final String PBES2 = "1.2.840.113549.1.5.13";
	static final String SEED_CBC = "1.2.410.200004.1.4";
	/**
	 * When the PBKDF2 PRF has this OID the derivation uses SHA-256; with any other PRF it uses
	 * SHA-1.
	 */
	static final String HMAC_SHA256 = "1.2.840.113549.2.9";
	/**
	 * The attribute type getRandom looks for in the decrypted PrivateKeyInfo.
	 */
	static final String RANDOM_ATTRIBUTE = "1.2.410.200004.10.1.1.3";
	/**
	 * The type ID of the otherName in the subject alternative name that carries the identify data
	 * userVerify reads.
	 */
	static final String IDENTIFY_DATA = "1.2.410.200004.10.1.1";
	/**
	 * If this OID appears anywhere in the identify data, userVerify hashes with SHA-256 instead of
	 * SHA-1.
	 */
	static final String SHA256 = "2.16.840.1.101.3.4.2.1";

	/** The PrivateKeyInfo DER inside an encrypted key; null when the password does not open it. */
	public byte[] getDecryptedPrivateKey(byte[] encryptedKey, String pwd) throws KSException {
		EncryptedPrivateKeyInfo info;
		try {
			info = EncryptedPrivateKeyInfo.getInstance(encryptedKey);
		} catch (RuntimeException e) {
			throw new KSException("not an encrypted private key");
		}
		try {
			byte[] plain = seed(false, info.getEncryptionAlgorithm(), pwd, info.getEncryptedData());
			// Re-encoding forces the plaintext to be parsed as a PrivateKeyInfo; this parse is
			// what detects a wrong password.
			return PrivateKeyInfo.getInstance(plain).getEncoded();
		} catch (KSException e) {
			throw e;
		} catch (Exception wrongPassword) {
			return null;
		}
	}

	public boolean checkPwd(String keyPath, String pwd) {
		// A read failure and a wrong password both give false, because decrypt() maps both to
		// null.
		return decrypt(keyPath, pwd) != null;
	}

	/** 0 when the key file now opens with newPwd only; -401 for a wrong oldPwd, -405 on a file error. */
	public int changePwd(String keyPath, String oldPwd, String newPwd) {
		try {
			// The file is parsed here as well, so its algorithm identifier, with the same salt,
			// iteration count and IV, can be reused for the new password.
			EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(KSUtil.readFile(keyPath));
			byte[] plain = getDecryptedPrivateKey(info.getEncoded(), oldPwd);
			if (plain == null) return KSResult.FAIL_PKCS_INVALID_PWD;
			// Only the password changes; the scheme and all its parameters stay as they were.
			byte[] encrypted = seed(true, info.getEncryptionAlgorithm(), newPwd, plain);
			KSUtil.saveFileAppend(keyPath, new EncryptedPrivateKeyInfo(info.getEncryptionAlgorithm(), encrypted).getEncoded(), false);
			return KSResult.SUCC;
		} catch (Exception e) {
			return KSResult.FAIL_PKCS_IO;
		}
	}

	/** The key's random attribute (the VID random), or null. */
	public byte[] getRandom(String keyPath, String pwd) {
		byte[] plain = decrypt(keyPath, pwd);
		// A wrong password or an unreadable file leaves plain null and skips parsing; a key
		// without attributes also ends in null.
		ASN1Set attributes = plain == null ? null : PrivateKeyInfo.getInstance(plain).getAttributes();
		if (attributes == null) return null;
		for (ASN1Encodable element : attributes) {
			Attribute attribute = Attribute.getInstance(element);
			// The first attribute of the random type is used, and only its first value is read.
			if (RANDOM_ATTRIBUTE.equals(attribute.getAttrType().getId())) {
				return DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes();
			}
		}
		return null;
	}

	/**
	 * Checks an identity number against the certificate's VID: hash(hash(SEQUENCE { idn
	 * PrintableString, random BIT STRING })). 0 on a match, -404 otherwise, -401 for a wrong
	 * password, -405 when a file can't be read.
	 */
	public int userVerify(String certPath, String keyPath, String idn, String pwd) {
		byte[] random = getRandom(keyPath, pwd);
		// getRandom returns null for every failure, so anything that stops the random from being
		// read gives the password code.
		if (random == null) return KSResult.FAIL_PKCS_INVALID_PWD;
		try {
			Certificate cert = Certificate.getInstance(KSUtil.readFile(certPath));
			GeneralNames names = GeneralNames.fromExtensions(cert.getTBSCertificate().getExtensions(), Extension.subjectAlternativeName);
			// Without a subject alternative name, names is null and the loop runs zero times,
			// which gives the verify-failure code.
			for (GeneralName name : names == null ? new GeneralName[0] : names.getNames()) {
				// Only otherName entries of the identify-data type are examined, and the first
				// such entry decides the result.
				if (name.getTagNo() != GeneralName.otherName) continue;
				OtherName other = OtherName.getInstance(name.getName());
				if (!IDENTIFY_DATA.equals(other.getTypeID().getId())) continue;
				// vid[0] receives the stored VID; vid[1] becomes non-null only as a flag for
				// SHA-256.
				byte[][] vid = new byte[2][];
				findVid(other.getValue(), vid);
				MessageDigest hash = MessageDigest.getInstance(vid[1] == null ? "SHA-1" : "SHA-256");
				// The hashed content is the DER SEQUENCE { idn, random }, so idn must match the
				// registered number character for character.
				byte[] content = new DERSequence(new ASN1Encodable[] {new DERPrintableString(idn), new DERBitString(random)}).getEncoded();
				// Hashes twice, digesting the first digest again, e.g. 32 bytes from SHA-256 are
				// hashed into another 32.
				byte[] computed = hash.digest(hash.digest(content));
				// When no OCTET STRING was found, vid[0] is null and Arrays.equals returns false.
				return Arrays.equals(computed, vid[0]) ? KSResult.SUCC : KSResult.FAIL_PKCS_VERIFY;
			}
			return KSResult.FAIL_PKCS_VERIFY;
		} catch (IOException e) {
			return KSResult.FAIL_PKCS_IO;
		} catch (Exception e) {
			return KSResult.FAIL_PKCS_VERIFY;
		}
	}

	/** Looks through the identify data for the virtual ID (an OCTET STRING) and a SHA-256 hash algorithm. */
	private static void findVid(ASN1Encodable value, byte[][] vid) {
		// The search is depth-first, and only the first OCTET STRING is kept; later ones are
		// skipped because vid[0] is already set.
		if (value instanceof ASN1OctetString && vid[0] == null) {
			vid[0] = ((ASN1OctetString) value).getOctets();
		} else if (value instanceof ASN1ObjectIdentifier && SHA256.equals(((ASN1ObjectIdentifier) value).getId())) {
			vid[1] = new byte[0];
		} else if (value instanceof ASN1TaggedObject) {
			// A tagged object is unwrapped as an explicit tag, and the search continues inside it.
			findVid(((ASN1TaggedObject) value).getExplicitBaseObject(), vid);
		} else if (value instanceof ASN1Sequence) {
			for (ASN1Encodable element : (ASN1Sequence) value) findVid(element, vid);
		}
	}

	/**
	 * Collapses read failures, parse failures, unsupported schemes and wrong passwords into null.
	 */
	private byte[] decrypt(String keyPath, String pwd) {
		try {
			return getDecryptedPrivateKey(KSUtil.readFile(keyPath), pwd);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Derives a key and IV from pwd according to the scheme's OID, then runs one SEED-CBC pass in
	 * the given direction. The same parameters open a key and seal it again.
	 */
	private static byte[] seed(boolean encrypt, AlgorithmIdentifier scheme, String pwd, byte[] input) throws Exception {
		// The password is taken as UTF-8 bytes, so a non-ASCII password only opens keys sealed
		// with the same encoding.
		byte[] password = pwd.getBytes(StandardCharsets.UTF_8);
		byte[] key;
		byte[] iv;
		String oid = scheme.getAlgorithm().getId();
		if (PBE_SHA1_SEED.equals(oid)) {
			PBEParameter params = PBEParameter.getInstance(scheme.getParameters());
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			// digest() resets the MessageDigest, so each later call in this branch hashes only its
			// own argument.
			sha1.update(password);
			// The first round hashes the password, then the salt. With an iteration count of 2048,
			// this digest is followed by 2047 more, each over the previous 20 bytes; a count of 1
			// or less keeps just this first digest.
			byte[] dk = sha1.digest(params.getSalt());
			for (int i = 1; i < params.getIterationCount().intValue(); i++) dk = sha1.digest(dk);
			key = Arrays.copyOf(dk, 16);
			iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
		} else if (PBES2.equals(oid)) {
			PBES2Parameters params = PBES2Parameters.getInstance(scheme.getParameters());
			PBKDF2Params kdf = PBKDF2Params.getInstance(params.getKeyDerivationFunc().getParameters());
			// PBES2 is accepted only with SEED-CBC. Any other cipher raises a KSException, which
			// getDecryptedPrivateKey passes on instead of treating as a wrong password.
			if (!SEED_CBC.equals(params.getEncryptionScheme().getAlgorithm().getId())) {
				throw new KSException("unsupported cipher " + params.getEncryptionScheme().getAlgorithm());
			}
			PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(
					HMAC_SHA256.equals(kdf.getPrf().getAlgorithm().getId()) ? new SHA256Digest() : new SHA1Digest());
			generator.init(password, kdf.getSalt(), kdf.getIterationCount().intValue());
			// 128 bits gives the 16-byte SEED key.
			key = ((KeyParameter) generator.generateDerivedParameters(128)).getKey();
			// The IV is the OCTET STRING parameter of the seedCBC identifier, stored in the key
			// file.
			iv = ASN1OctetString.getInstance(params.getEncryptionScheme().getParameters()).getOctets();
		} else {
			throw new KSException("unsupported key encryption " + oid);
		}
		return encrypt ? KSUtil.encryptSeed(input, iv, key) : KSUtil.decryptSeed(input, iv, key);
	}
}
