/*
 * Routes signing requests to the native signers, with two forms of each operation. The
 * int-returning overloads take a caller buffer and hand it straight to the KSNative singleton;
 * they return the signature length, or a negative KSResult code. The byte[] overloads take a
 * KSCertificate and call KSSign into a scratch buffer. They trim the result to the returned length
 * and turn negative codes into KSException. The TransKey variants first recover the password
 * through TransKeyCipher, keyed with envByte, and only then sign with it.
 */
package com.selvetra.ks;

import com.transkey.cipher.TransKeyCipher;
import java.io.IOException;

public class KSKoscom {
	
	/**
	 * Builds a TransKeyCipher from pw, loads envByte as its key and decrypts wrappedKey; callers
	 * treat a null result as a decryption failure.
	 */
	private static String unwrapTransKey(String wrappedKey, byte[] envByte, String pw)
	{
		TransKeyCipher transKeyCipher = new TransKeyCipher(pw);
		transKeyCipher.setKey(envByte);
		return transKeyCipher.decrypt(wrappedKey);
	}
	
	public static int briefSign(byte[] sigData, byte[] data, String certPath, String pwd) {
		return KSNative.getInstance().briefSignFile(sigData, data, certPath, pwd);
	}

	/**
	 * The scratch buffer is the UTF-less default-charset byte length plus 4096, so 100 bytes of
	 * data give a 4196-byte buffer; only the first sigLen bytes are returned.
	 */
	public static byte[] briefSign(KSCertificate certInfo, String data, String pwd) throws KSException {
		int sigLen = 0;
		byte[] dataBytes = data.getBytes();
		byte sign[] = new byte[dataBytes.length + 4096];
		
		sigLen = KSSign.briefSign(sign, dataBytes, certInfo.getPath(), pwd);
		// KSSign reports errors as negative KSResult codes and success as the signature length, so
		// any negative value becomes an exception carrying that code.
		if (sigLen < 0)
		{
			if(sigLen == KSResult.FAIL_PKCS_INVALID_PWD)
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(sigLen);
		}
		
		// Copying into an exact-length array keeps the unused tail of the scratch buffer out of
		// the returned signature.
		byte[] signData = new byte[sigLen];
		System.arraycopy(sign, 0, signData, 0, sigLen);
		return signData;
	}
	
	/**
	 * Same decryption as unwrapTransKey, exposed publicly so callers can recover the plain value
	 * without signing.
	 */
	public static String checkTransKey(String data, byte[] envByte, String pwd)
	{
		TransKeyCipher transKeyCipher = new TransKeyCipher(pwd);
		transKeyCipher.setKey(envByte);
		return transKeyCipher.decrypt(data);
	}
	
	public static int cmsSign(byte[] sigData, byte[] data, String certPath, String pwd) {
		return KSNative.getInstance().cmsSignFile(sigData, data, certPath, pwd);
	}
	
	public static byte[] cmsSign(KSCertificate certInfo, String data, String pwd) throws KSException {
		int sigLen = 0;
		byte[] dataBytes = data.getBytes();
		byte sign[] = new byte[dataBytes.length + 4096];
		
		sigLen = KSSign.CMSSign(sign, dataBytes, certInfo.getPath(), pwd);
		if (sigLen < 0)
		{
			if(sigLen == KSResult.FAIL_PKCS_INVALID_PWD)
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(sigLen);
		}

		byte[] signData = new byte[sigLen];
		System.arraycopy(sign, 0, signData, 0, sigLen);
		return signData;
	}
	
	/**
	 * Reads the certificate from the path that KSUtil.makeCertFilePath derives from pemPath. A
	 * read failure prints the trace and returns null, while a parse failure in KSX509Util
	 * propagates as KSException.
	 */
	public static byte[] getPubKey(String pemPath) throws KSException
	{
		byte[] certBody = null, pubKey = null;
		
		try {
			certBody = KSUtil.readFile(KSUtil.makeCertFilePath(pemPath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		KSX509Util x509 = new KSX509Util(certBody);
		pubKey = x509.getPublicKeyBytes();
		
		return pubKey;
	}
	
	/**
	 * Unlike the path overload, a certificate that fails to parse yields null instead of an
	 * exception.
	 */
	public static byte[] getPubKey(byte[] derCert)
	{
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(derCert);
		} catch (KSException e) {
			return null;
		}
		return x509.getPublicKeyBytes();
	}
	
	public static int koscomBriefSign(byte[] sigData, byte[] data, String certPath, String pwd) {
		return KSNative.getInstance().koscomBriefSignFile(sigData, data, certPath, pwd);
	}
	
	public static byte[] koscomBriefSign(KSCertificate certInfo, String data, String pwd) throws KSException{
		int sigLen = 0;
		byte[] dataBytes = data.getBytes();
		byte sign[] = new byte[dataBytes.length + 4096];
		
		sigLen = KSSign.koscomBriefSign(sign, dataBytes, certInfo.getPath(), pwd);
		if (sigLen < 0)
		{
			if(sigLen == KSResult.FAIL_PKCS_INVALID_PWD)
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(sigLen);
		}

		byte[] signData = new byte[sigLen];
		System.arraycopy(sign, 0, signData, 0, sigLen);
		return signData;
	}
	
	/**
	 * The password reaches koscomBriefSignFile only after unwrapping, and a null unwrap result
	 * short-circuits with FAIL_TRANSKEY_DECRYPT without touching the key files.
	 */
	public static int koscomBriefSignTransKey(byte[] sigData, byte[] data, String certPath, String assTransKey, byte[] envByte, String pwd)
	{
		String transKey = unwrapTransKey(assTransKey, envByte, pwd);
		if(transKey == null)
			return KSResult.FAIL_TRANSKEY_DECRYPT;
		
		return KSNative.getInstance().koscomBriefSignFile(sigData, data, certPath, transKey);
	}
	
	
	public static int koscomSign(byte[] sigData, byte[] data, String certPath, String pwd) {
		return KSNative.getInstance().koscomSignFile(sigData, data, certPath, pwd);
	}
	
	public static byte[] koscomSign(KSCertificate certInfo, String data, String pwd) throws KSException {
		int sigLen = 0;
		byte[] dataBytes = data.getBytes();
		byte sign[] = new byte[dataBytes.length + 4096];
		
		sigLen = KSSign.koscomCMSSign(sign, dataBytes, certInfo.getPath(), pwd);
		if (sigLen < 0)
		{
			if(sigLen == KSResult.FAIL_PKCS_INVALID_PWD)
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(sigLen);
		}

		byte[] signData = new byte[sigLen];
		System.arraycopy(sign, 0, signData, 0, sigLen);
		return signData;
	}
	
	public static int koscomSignTransKey(byte[] sigData, byte[] data, String certPath, String assTransKey, byte[] envByte, String pwd)
	{
		String transKey = unwrapTransKey(assTransKey, envByte, pwd);
		if(transKey == null)
			return KSResult.FAIL_TRANSKEY_DECRYPT;
		
		return KSNative.getInstance().koscomSignFile(sigData, data, certPath, transKey);
	}

	/**
	 * Despite the koscom prefix, this signs through cmsSignFile rather than koscomSignFile, after
	 * the same unwrap-or-fail step.
	 */
	public static int koscomCMSSignTransKey(byte[] sigData, byte[] data, String certPath, String assTransKey, byte[] envByte, String pwd)
	{
		String transKey = unwrapTransKey(assTransKey, envByte, pwd);
		if(transKey == null)
			return KSResult.FAIL_TRANSKEY_DECRYPT;
		
		return KSNative.getInstance().cmsSignFile(sigData, data, certPath, transKey);
	}
}
