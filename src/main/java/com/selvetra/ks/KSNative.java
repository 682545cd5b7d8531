/*
 * Acts as the Java side of a native signing library and wraps its raw entry points with file- and
 * key-based helpers. The File helpers derive certificate and key file paths from one base path.
 * They parse the certificate to pick a hash-type code and decrypt the PKCS#8 key with the given
 * password. They then call the native routine into a scratch buffer as long as the caller's output
 * and copy the signature back. The Keys helpers take already-decoded bytes and skip the file and
 * key-decryption steps. Every helper returns the signature length or a negative KSResult code.
 */
package com.selvetra.ks;

import java.io.IOException;

public class KSNative {
	/**
	 * Lazily filled by getInstance, so every caller shares one object and the constructor's
	 * library load runs once.
	 */
	private static KSNative instance;
	
	static{
		// Runs when the class is first initialized; the library is loaded by name only when no
		// explicit path is configured, leaving the path case to the constructor.
		if(KSCertificateManager.libPath == null)
		{
			System.loadLibrary("KeySharp_Android_Core");
		}
	}
	
	/**
	 * Loads the library from KSCertificateManager.libPath when set, complementing the static
	 * block, which handles the null case.
	 */
	public KSNative() {
		String libPath = KSCertificateManager.libPath;
		if(libPath != null)
			System.load(libPath);
	}
	
	public static KSNative getInstance() {
		if (instance == null)
			instance = new KSNative();
		return instance;
	}
	
	/**
	 * The callers below pass the decrypted key's byte length as doublePrivateKeyWordSize.
	 */
	public native int BriefSign(byte[] outputBuf, byte[] message, int messageLenth, byte[] privateKey, int doublePrivateKeyWordSize, int hashType);
	
	/**
	 * The callers below pass the hash-type code in the last parameter, doublePrivateKeyWordSize.
	 */
	public native int CmsSign(byte[] signed, byte[] message, int messageLen
			, byte[] pemCert, int pemCertLen, byte[] pemPriKey, int pemPriKeyLen, int doublePrivateKeyWordSize);
	
	public native int SHA256(byte[] output, byte[] message, int doublePrivateKeyWordSize);
	
	public native int EnvIDNandRandom(byte[] envKey, byte[] IDN, int IDNLen, byte[] pwd, int pwdlen, byte[] envAdd, int envAddLen);
	
	public native int EnvIDNandRandomWhitoutIDN(byte[] envKey, byte[] IDN, int IDNLen, byte[] pwd, int pwdlen);
	
	/**
	 * pubKey is the base path for both the certificate and key files, and priKey is the password
	 * that decrypts the key file.
	 */
	public int briefSignFile(byte[] outputBuf, byte[] msg, String pubKey, String priKey)
	{
		// The scratch buffer matches outputBuf in length, so a signature that fits here also fits
		// when copied back.
		byte[] signedBuf = new byte[outputBuf.length];

		int  signedLen = 0;
		byte certBody[];
		byte keyBody[];
		
		try {
			certBody = KSUtil.readFile(KSUtil.makeCertFilePath(pubKey));
			keyBody = KSUtil.readFile(KSUtil.makeKeyFilePath(pubKey));
		} catch (IOException e) {
			return KSResult.FAIL_PKCS_IO;
		} 
		
		KSX509Util x509 = null;
		int hashType = 0;

		try {
			x509 = new KSX509Util(certBody);
			// "sha1RSA" selects code 2 and "sha256RSA" selects code 20; any other name, or a
			// certificate that fails to parse, leaves 0.
			if(x509.sigAlgName.equals("sha1RSA")) hashType = 2;
			else if(x509.sigAlgName.equals("sha256RSA")) hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}
		
		KSPkcs8Util p8util = new KSPkcs8Util();
		byte[] byteKey = null;
		try {
			byteKey = p8util.getDecryptedPrivateKey(keyBody, priKey);
		} catch (KSException e) {
			e.printStackTrace();
		}
		
		// Key decryption errors are printed and swallowed, so a null key is what signals a wrong
		// password to the caller.
		if (byteKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;
		
		try {
			// Any exception, including the IndexOutOfBoundsException that System.arraycopy throws
			// when signedLen exceeds the buffer, is reported as FAIL_PKCS_BUFFER_OVERFLOW.
			signedLen = BriefSign(signedBuf, msg, msg.length, byteKey, byteKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex)
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
		
	}
	
	/**
	 * Signs with caller-supplied private key bytes and hash-type code 0; a null key is reported as
	 * FAIL_PKCS_INVALID_PWD.
	 */
	public int briefSignKeys(byte[] outputBuf, byte[] msg, byte[] pubKey, byte[] priKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];

		int signedLen = 0;
		
		if (priKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;
		int hashType = 0; 
		
		try {
			signedLen = BriefSign(signedBuf, msg, msg.length, priKey, priKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex)
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}
	
	/**
	 * Works like briefSignFile, but the certificate bytes also go to the native CmsSign, and the
	 * hash code can depend on the key size.
	 */
	public int cmsSignFile(byte[] outputBuf, byte[] msg, String pubKey, String priKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];

		int  signedLen = 0;
		byte certBody[];
		byte keyBody[];
		
		try {
			certBody = KSUtil.readFile(KSUtil.makeCertFilePath(pubKey));
			keyBody = KSUtil.readFile(KSUtil.makeKeyFilePath(pubKey));
		} catch (IOException e) {
			return KSResult.FAIL_PKCS_IO;
		} 

		
		KSX509Util x509 = null;
		int hashType = 0;

		try {
			x509 = new KSX509Util(certBody);
			
			// for this algorithm OID the hash type follows the RSA modulus length (2048-bit: 256 or 257 bytes)
			if(KSByteUtil.compareRange(x509.algOid, 0, KSOidTable.rsaEncryptionOid, 0, KSOidTable.rsaEncryptionOid.length) == 0)
			{
				// The first parse reads the outer element of the public key bytes; the second
				// reads the first element inside it, whose length is tested. For example, a
				// 129-byte element gives code 6.
				AsnElement key = KSByteUtil.parseElement(x509.publicKeyBytes, 0);
				AsnElement ret = KSByteUtil.parseElement(x509.publicKeyBytes, key.valueOffset);
				if(ret.length == 256 || ret.length == 257)
				{
					hashType = 9;
				}
				else
				{
					hashType = 6;
				}			
			}
			else {
				// For certificates whose algorithm OID is not the one compared above, the code
				// comes from the signature algorithm name, as in briefSignFile.
				if (x509.sigAlgName.equals("sha1RSA"))
					hashType = 2;
				else if (x509.sigAlgName.equals("sha256RSA"))
					hashType = 20;
			}
		} catch (KSException e1) {
			e1.printStackTrace();
			// Any parse failure resets the code to 0, whichever branch it reached.
			hashType = 0;
		}
		
		KSPkcs8Util p8util = new KSPkcs8Util();
		byte[] byteKey = null;
		try {
			byteKey = p8util.getDecryptedPrivateKey(keyBody, priKey);
		} catch (KSException e) {
			e.printStackTrace();
		}
		
		if (byteKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;
		
		try 
		{
			// certBody is the raw file content read earlier, passed together with the decrypted
			// key.
			signedLen = CmsSign(signedBuf, msg, msg.length, certBody, certBody.length, byteKey, byteKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex) 
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}
	
	/**
	 * pubKey here holds certificate bytes: they are parsed for the hash code and passed to CmsSign
	 * as the certificate. Unlike cmsSignFile, there is no key-length check.
	 */
	public int cmsSignKeys(byte[] outputBuf, byte[] msg, byte[] pubKey, byte[] priKey)
	{
		
		byte[] signedBuf = new byte[outputBuf.length];

		int signedLen = 0;
		
		if (priKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;

		int hashType = 0;
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(pubKey);
			if (x509.sigAlgName.equals("sha1RSA"))
				hashType = 2;
			else if (x509.sigAlgName.equals("sha256RSA"))
				hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}
		
		try 
		{
			signedLen = CmsSign(signedBuf, msg, msg.length, pubKey, pubKey.length, priKey, priKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex) 
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}
	
	/**
	 * Mirrors briefSignFile, but transKey is the already-unwrapped password and the native
	 * KoscomBriefSign does the signing.
	 */
	public int koscomBriefSignFile(byte[] outputBuf, byte[] msg, String pem, String transKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];

		int  signedLen = 0;
		byte certBody[];
		byte keyBody[];

		try {
			certBody = KSUtil.readFile(KSUtil.makeCertFilePath(pem));
			keyBody = KSUtil.readFile(KSUtil.makeKeyFilePath(pem));
		} catch (IOException e) {
			return KSResult.FAIL_PKCS_IO;
		} 

		KSX509Util x509 = null;
		int hashType = 0;

		try {
			x509 = new KSX509Util(certBody);
			if(x509.sigAlgName.equals("sha1RSA")) hashType = 2;
			else if(x509.sigAlgName.equals("sha256RSA")) hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}
		KSPkcs8Util p8util = new KSPkcs8Util();
		byte[] byteKey = null;
		try {
			byteKey = p8util.getDecryptedPrivateKey(keyBody, transKey);
		} catch (KSException e) {
			e.printStackTrace();
		}
		
		if (byteKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;
		
		try {
			signedLen = KoscomBriefSign(signedBuf, msg, msg.length, byteKey, byteKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex)
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}

	/**
	 * DERCert serves only to choose the hash code, and priKey goes to the native call as given.
	 */
	public int koscomBriefSignKeys(byte[] outputBuf, byte[] msg, byte[] DERCert, byte[] priKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];
		int signedLen = 0;
		int hashType = 0;
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(DERCert);
			if(x509.sigAlgName.equals("sha1RSA")) hashType = 2;
			else if(x509.sigAlgName.equals("sha256RSA")) hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}

		try {
			signedLen = KoscomBriefSign(signedBuf, msg, msg.length, priKey, priKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex)
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}

	/**
	 * Mirrors cmsSignFile's file handling, but the hash code comes only from the signature
	 * algorithm name and signing goes through KoscomSign.
	 */
	public int koscomSignFile(byte[] outputBuf, byte[] msg, String pem, String transKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];

		int  signedLen = 0;
		byte certBody[];
		byte keyBody[];
		
		try {
			certBody = KSUtil.readFile(KSUtil.makeCertFilePath(pem));
			keyBody = KSUtil.readFile(KSUtil.makeKeyFilePath(pem));
		} catch (IOException e) {
			return KSResult.FAIL_PKCS_IO;
		}
		
		KSX509Util x509 = null;
		int hashType = 0;

		try {
			x509 = new KSX509Util(certBody);
			if(x509.sigAlgName.equals("sha1RSA")) hashType = 2;
			else if(x509.sigAlgName.equals("sha256RSA")) hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}
		KSPkcs8Util p8util = new KSPkcs8Util();
		byte[] byteKey = null;
		try {
			byteKey = p8util.getDecryptedPrivateKey(keyBody, transKey);
		} catch (KSException e) {
			e.printStackTrace();
		}
		
		if (byteKey == null)
			return KSResult.FAIL_PKCS_INVALID_PWD;
		
		try 
		{
			signedLen = KoscomSign(signedBuf, msg, msg.length, certBody, certBody.length, byteKey, byteKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex) 
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}
	
	/**
	 * The DER certificate both sets the hash code and is passed to KoscomSign as the certificate
	 * argument.
	 */
	public int koscomSignKeys(byte[] outputBuf, byte[] msg, byte[] DERCert, byte[] priKey)
	{
		byte[] signedBuf = new byte[outputBuf.length];

		int signedLen = 0;
		int hashType = 0;
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(DERCert);
			if(x509.sigAlgName.equals("sha1RSA")) hashType = 2;
			else if(x509.sigAlgName.equals("sha256RSA")) hashType = 20;
		} catch (KSException e1) {
			e1.printStackTrace();
		}
		
		try 
		{
			signedLen = KoscomSign(signedBuf, msg, msg.length, DERCert, DERCert.length, priKey, priKey.length, hashType);
			if (signedLen < 0)
				return KSResult.FAIL_PKCS_MAKE_SIGNEDMSG;
			else
			{
				System.arraycopy(signedBuf, 0, outputBuf, 0, signedLen);
				return signedLen;
			}
		} catch (Exception ex) 
		{
			return KSResult.FAIL_PKCS_BUFFER_OVERFLOW;
		}
	}
	
	public native int KoscomBriefSign(byte[] outputBuf, byte[] message, int messageLenth, byte[] privateKey, int doublePrivateKeyWordSize, int hashType);
	
	/**
	 * The callers above pass the hash-type code in the last parameter, doublePrivateKeyWordSize.
	 */
	public native int KoscomSign(byte[] output, byte[] message, int messageLength, byte[] pemCert, int pemCertLen, byte[] pemPriKey, int pemPriKeyLen, int doublePrivateKeyWordSize);
	
	
}
