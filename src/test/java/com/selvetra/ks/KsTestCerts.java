/*
 * issue makes an RSA key pair, a certificate signed with that same key, and a PKCS#8 key that
 * carries the random as an attribute. Data flows from the serial into the random, from the random
 * and IDN into the VID in subjectAltName, and from all of these into the returned instance.
 * kisaKey and pbes2Key then wrap plainKey under a password in two password-based encrypted PKCS#8
 * formats, both through seed for SEED-CBC with padding. All fields are set once in the constructor
 * and tests only read them.
 */
package com.selvetra.ks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test certificates and keys shaped as the Korean accredited CAs issue them: a subject with a
 * VID (from an identity number and the key's random) in its subjectAltName, a policy OID, and the
 * private key as a SEED-encrypted PKCS#8 file with the random attribute.
 */
final class KsTestCerts {
    /**
     * Fixed identity number hashed into every certificate's VID.
     */
    static final String IDN = "8001011234567";
    /**
     * The password tests pass to kisaKey and to the signing calls.
     */
    static final String PASSWORD = "cert-pass1";

    final KeyPair keys;
    /**
     * Always 20 bytes; the constructor copies the given random into it, so callers must pass at
     * most 20 bytes.
     */
    final byte[] random = new byte[20];
    final byte[] cert;
    final byte[] plainKey;

    private KsTestCerts(KeyPair keys, byte[] cert, byte[] plainKey, byte[] random) {
        this.keys = keys;
        this.cert = cert;
        this.plainKey = plainKey;
        System.arraycopy(random, 0, this.random, 0, random.length);
    }

    /** A yessign-issued personal certificate (or GPKI when issuerOrg is "Government of Korea"). */
    static KsTestCerts issue(String issuerOrg, String ownerCn, long serial, String signatureAlgorithm, byte[] policy) throws Exception {
        return issue(issuerOrg, ownerCn, serial, signatureAlgorithm, policy, 2048);
    }

    static KsTestCerts issue(String issuerOrg, String ownerCn, long serial, String signatureAlgorithm, byte[] policy, int keyBits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048 bits unless the six-argument overload is called with another size.
        generator.initialize(keyBits);
        KeyPair keys = generator.generateKeyPair();
        byte[] random = new byte[20];
        // Every random byte is the low 8 bits of the serial: serial 11 gives twenty 0x0B bytes,
        // serial 4242 twenty 0x92 bytes.
        Arrays.fill(random, (byte) serial);

        // Issuer and subject share the O value, and the fixed validity window keeps date accessors
        // constant; the certificate is signed with the subject's own private key, so its embedded
        // public key verifies it.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new X500Name("C=kr,O=" + issuerOrg + ",OU=AccreditedCA,CN=" + issuerOrg + "CA Class 2"), BigInteger.valueOf(serial),
                new Date(1767225600000L), new Date(1798761600000L),
                new X500Name("C=kr,O=" + issuerOrg + ",OU=KFB,OU=personal4IB,CN=" + ownerCn), keys.getPublic());
        // dotted turns the policy's raw content bytes into the dotted OID string the builder
        // needs.
        builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(
                new PolicyInformation(new ASN1ObjectIdentifier(dotted(policy)))));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // VID = SHA-256(SHA-256(DER SEQUENCE of the IDN as PrintableString and the random as BIT
        // STRING)), 32 bytes; digest resets the instance, so one MessageDigest serves both rounds.
        byte[] vid = sha256.digest(sha256.digest(new DERSequence(new ASN1Encodable[] {
                new DERPrintableString(IDN), new DERBitString(random)}).getEncoded()));
        // The hash algorithm and the VID sit in explicit tags [0] and [1]; the outer sequences
        // nest them with the owner name under an otherName in subjectAltName.
        DERSequence vidInfo = new DERSequence(new ASN1Encodable[] {
                new DERTaggedObject(true, 0, new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"))),
                new DERTaggedObject(true, 1, new DEROctetString(vid))});
        DERSequence identifyData = new DERSequence(new ASN1Encodable[] {new DERUTF8String(ownerCn), new DERSequence(
                new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), vidInfo}))});
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
                new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), identifyData))));
        byte[] cert = builder.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keys.getPrivate())).getEncoded();

        // Reparses the JCE encoding to rebuild the same key with an attribute set holding the
        // random, so the plain key and both encrypted forms carry it.
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
        byte[] withRandom = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(), new DERSet(
                new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(random))))).getEncoded();
        return new KsTestCerts(keys, cert, withRandom, random);
    }

    /**
     * Prepends tag 0x06 and a one-byte length, so content must stay under 128 bytes to keep the
     * short length form.
     */
    static String dotted(byte[] content) throws Exception {
        byte[] der = new byte[content.length + 2];
        der[0] = 0x06;
        der[1] = (byte) content.length;
        System.arraycopy(content, 0, der, 2, content.length);
        return ASN1ObjectIdentifier.getInstance(der).getId();
    }

    /** The key encrypted with KISA's pbeWithSHA1AndSEED-CBC. */
    byte[] kisaKey(String password) throws Exception {
        // PBKDF1 with SHA-1, 2048 iterations and 160 bits yields a 20-byte derived key.
        byte[] salt = "saltsalt".getBytes(StandardCharsets.US_ASCII);
        PKCS5S1ParametersGenerator pbkdf1 = new PKCS5S1ParametersGenerator(new SHA1Digest());
        pbkdf1.init(password.getBytes(StandardCharsets.UTF_8), salt, 2048);
        byte[] dk = ((KeyParameter) pbkdf1.generateDerivedParameters(160)).getKey();
        // Bytes 0-15 become the SEED key; the IV is the first 16 bytes of SHA-1 over bytes 16-19.
        byte[] iv = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        // The scheme records salt and iteration count so a reader can derive the same key from the
        // password.
        AlgorithmIdentifier scheme = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"), new PBEParameter(salt, 2048));
        return new EncryptedPrivateKeyInfo(scheme, seed(Arrays.copyOf(dk, 16), iv, plainKey)).getEncoded();
    }

    /** The key encrypted with PBES2 (PBKDF2 with HMAC-SHA1) and seedCBC. */
    byte[] pbes2Key(String password) throws Exception {
        byte[] salt = "pepper12".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "initialvector-16".getBytes(StandardCharsets.US_ASCII);
        PKCS5S2ParametersGenerator pbkdf2 = new PKCS5S2ParametersGenerator(new SHA1Digest());
        pbkdf2.init(password.getBytes(StandardCharsets.UTF_8), salt, 1000);
        // 128 bits is one 16-byte SEED key; the IV is fixed and stored in the scheme's octet
        // string.
        byte[] key = ((KeyParameter) pbkdf2.generateDerivedParameters(128)).getKey();
        AlgorithmIdentifier scheme = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 1000)),
                new org.bouncycastle.asn1.pkcs.EncryptionScheme(new ASN1ObjectIdentifier("1.2.410.200004.1.4"), new DEROctetString(iv))));
        return new EncryptedPrivateKeyInfo(scheme, seed(key, iv, plainKey)).getEncoded();
    }

    private static byte[] seed(byte[] key, byte[] iv, byte[] data) throws Exception {
        // The default padding of PaddedBufferedBlockCipher is PKCS#7, so even a 16-byte input
        // grows to 32.
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize can exceed the real total, so the result is cut to the processBytes count
        // plus the doFinal count.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        length += cipher.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }
}
