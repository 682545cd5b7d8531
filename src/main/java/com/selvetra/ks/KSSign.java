/*
 * Exposes CMS, brief and koscom-flavoured signing as static calls that forward to the KSNative
 * singleton. Each low-level overload takes either a certificate path with a password or
 * certificate and private-key bytes, and returns the native int unchanged. The KSCertificate-based
 * methods build on the path overloads. They size an output buffer at the message length plus 4096,
 * sign into it, throw a KSException for a negative result and otherwise return only the bytes
 * written. The envIDNandRandom pair forwards SEED encryption of identifier and random data in the
 * same way.
 */
package com.selvetra.ks;

/**
 * 전자 서명을 담당 하는 클래스
 * 
 *
 */
public class KSSign 
{
	/**
	 * Callers here read a non-negative return as the number of bytes written into output and a
	 * negative one as a KSResult code.
	 */
	static public int CMSSign(byte[] output,byte[] inputInfo,String certPath,String pInPwd)
	{
		return KSNative.getInstance().cmsSignFile(output, inputInfo, certPath, pInPwd);
	}
	
    static public int CMSSign(byte[] output,byte[] inputInfo,byte[] pInCert,byte[] pInPrivKey)
    {
        return KSNative.getInstance().cmsSignKeys(output, inputInfo, pInCert, pInPrivKey);
    }

    static public int briefSign(byte[] output,byte[] inputInfo,String certPath,String pInPwd)
    {
        return KSNative.getInstance().briefSignFile(output, inputInfo, certPath, pInPwd);
    }
    
    static public int briefSign(byte[] output,byte[] inputInfo,byte[] pInCert,byte[] pInPrivKey)
    {
        return KSNative.getInstance().briefSignKeys(output, inputInfo, pInCert, pInPrivKey);
    }
    
	/**
	 * szEncType is forwarded in the pInPwd position of the path overload, and the certificate is
	 * located through coCert.getPath().
	 */
	static public byte[] briefSign(KSCertificate coCert, String message,String szEncType) throws KSException
	{
		int ret;
		
		byte[] encBuf;
		byte[] result;
		
		// Leaves 4096 bytes beyond the message's encoded length; a 100-byte message gets a 4196-byte buffer.
		byte[] messageBytes = message.getBytes();
		encBuf = new byte[ 4096 + messageBytes.length ];
		
		ret=KSSign.briefSign(encBuf, messageBytes, coCert.getPath(), szEncType);
		
		// A negative value is a KSResult code; -401 and every other failure code are both thrown
		// as a KSException holding that code.
		if ( ret < 0 )
		{
			if ( ret == KSResult.FAIL_PKCS_INVALID_PWD )
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(ret);
		}
		
		// The non-negative return is the signature length, so copying that prefix drops the unused
		// tail, e.g. 1200 bytes kept from a 4196-byte buffer.
		result=new byte[ret];
		
		System.arraycopy(encBuf, 0, result,0, ret);
		
		return result;
	}	
	
	static public byte[] cmsSign(KSCertificate coCert, String message,String szEncType) throws KSException
	{
		int ret;
		
		byte[] encBuf;
		byte[] result;
		
		byte[] messageBytes = message.getBytes();
		// Same sizing as briefSign: the message bytes, encoded in the platform default charset,
		// plus 4096 bytes of headroom.
		encBuf = new byte[ 4096 + messageBytes.length ];
		
		ret=KSSign.CMSSign(encBuf, messageBytes, coCert.getPath(), szEncType);
		
		if ( ret < 0 )
		{
			if ( ret == KSResult.FAIL_PKCS_INVALID_PWD )
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(ret);
		}
		
		result=new byte[ret];
		
		System.arraycopy(encBuf, 0, result,0, ret);
		
		return result;
	}
	
	/**
	 * 러블옵션을 이용하여 SEED키로 인증서의 Identifier 및 Random값을 암호화 한다.
	 */
	public static int envIDNandRandom(byte[] encBuf, byte[] idBuf,int idBufSize, byte[] seedKeyBuf,int seedKeyBufSize, byte[] seedIVBuf,int seedIVBufSize)
	{		
		// Returns the native result as is, without the exception conversion the
		// KSCertificate-based methods apply.
		return KSNative.getInstance().EnvIDNandRandom(encBuf, idBuf, idBufSize, seedKeyBuf, seedKeyBufSize, seedIVBuf, seedIVBufSize);
	}
	
	public static int envIDNandRandomWhitoutIDN(byte[] encBuf, byte[] random,int idBufSize, byte[] seedKeyBuf,int seedKeyBufSize)
	{		
		// Unlike envIDNandRandom, no IV buffer is passed, and the random value takes the place of
		// the identifier buffer.
		return KSNative.getInstance().EnvIDNandRandomWhitoutIDN(encBuf, random, idBufSize, seedKeyBuf, seedKeyBufSize);
	}
	
	static public int koscomBriefSign(byte[] output,byte[] inputInfo,String certPath,String pInPwd)
	{
		return KSNative.getInstance().koscomBriefSignFile(output, inputInfo, certPath, pInPwd);
	}
	
    static public int koscomBriefSign(byte[] output,byte[] inputInfo,byte[] pInCert,byte[] pInPrivKey)
    {
        return KSNative.getInstance().koscomBriefSignKeys(output, inputInfo, pInCert, pInPrivKey);
    }

	/**
	 * Runs briefSign's sequence but through the koscom brief-sign native entry point.
	 */
	static public byte[] koscomBriefSign(KSCertificate coCert, String message,String szEncType) throws KSException
	{
		int ret;
		
		byte[] encBuf;
		byte[] result;
		
		byte[] messageBytes = message.getBytes();
		encBuf = new byte[ 4096 + messageBytes.length ];
		
		ret=KSSign.koscomBriefSign(encBuf, messageBytes, coCert.getPath(), szEncType);
		
		if ( ret < 0 )
		{
			if ( ret == KSResult.FAIL_PKCS_INVALID_PWD )
				throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
			
			throw new KSException(ret);
		}
		
		result=new byte[ret];
		
		System.arraycopy(encBuf, 0, result,0, ret);
		
		return result;
	}
	
	static public int koscomCMSSign(byte[] output,byte[] inputInfo,String certPath,String pInPwd)
	{
		return KSNative.getInstance().koscomSignFile(output, inputInfo, certPath, pInPwd);
	}
	
    static public int koscomCMSSign(byte[] output,byte[] inputInfo,byte[] pInCert,byte[] pInPrivKey)
    {
        return KSNative.getInstance().koscomSignKeys(output, inputInfo, pInCert, pInPrivKey);
    }

    /**
     * Despite its name, this method signs through koscomCMSSign, making it that method's
     * KSCertificate counterpart with the same buffer sizing, exception and trimming steps.
     */
    static public byte[] koscomSign(KSCertificate coCert, String message,String szEncType) throws KSException
    {
        int ret;
        
        byte[] encBuf;
        byte[] result;
        
        byte[] messageBytes = message.getBytes();
        encBuf = new byte[ 4096 + messageBytes.length ];
        
        ret=KSSign.koscomCMSSign(encBuf, messageBytes, coCert.getPath(), szEncType);
        
        if ( ret < 0 )
        {
            if ( ret == KSResult.FAIL_PKCS_INVALID_PWD )
                throw new KSException(KSResult.FAIL_PKCS_INVALID_PWD);
            
            throw new KSException(ret);
        }
        
        result=new byte[ret];
        
        System.arraycopy(encBuf, 0, result,0, ret);
        
        return result;
    }
}
