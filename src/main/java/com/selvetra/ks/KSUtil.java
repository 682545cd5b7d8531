package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSUtil
{
       
    /**
  	 * digit를 radix 진수로 바꾸어 char로 출력
  	 * @param digit
  	 * @param radix
  	 * @return
  	 */
    public static char toRadixDigit(int digit, int radix)
    {
        // Out-of-range input returns the NUL char rather than throwing.
        if (digit >= radix || digit < 0) return '\0';
        if ( radix < 2 || radix > 36 ) return '\0';
        // Digits above 9 map to lowercase letters, e.g. (11, 16) gives 'b'.
        return (char) (digit < 10 ? digit + '0' : digit + 'a' - 10);
    }
    
    /**
     * b1과  b2가 같은 값인지 비교 
     * 
     */
    public static boolean bytesEqual(byte[] b1, byte[] b2) {
		// A null array throws NullPointerException here.
		if (b1.length != b2.length) return false;
		for (int i=0, length=b1.length; i< length; i++) {
			if (b1[i] != b2[i]) return false;
		}
		return true;
	}


	/**
	 * Big-endian order: 0x01020304 gives {1,2,3,4}, and -1 gives four 0xFF bytes.
	 */
	static public byte[] intToBytes(int v) {
    	return new byte[] {
           (byte)(v >>> 24 & 0xFF),
           (byte)(v >>> 16 & 0xFF),
           (byte)(v >>> 8 & 0xFF),
           (byte)(v & 0xFF)
       };
	}
    
    /**
     * Returns null if decryption throws or the padding is not 1 to 16 bytes.
     */
    static public byte[] decryptSeed(byte[] enc, byte[] iv, byte[] key)
    {
    	byte[] result = null;
    	try {
			byte[] plain = new KSSeed().CBCDecrypt(enc, iv, key);
			
			// The last byte is the pad count; 32 bytes ending in 0x05 leave 27 bytes.
			byte sizeData  = plain[plain.length -1];
			
			if (sizeData > 16 || sizeData < 1)
			{
				System.out.println("invalid padding");
				return null;
			}
			
			result = new byte[plain.length - sizeData];
			System.arraycopy(plain, 0, result, 0, plain.length - sizeData);
		} catch (Exception e) {
			e.printStackTrace();
		}
            
	    return result;
    }


    /**
     * Returns the raw decrypted bytes with nothing stripped, or null on any exception.
     */
    static public byte[] decryptSeedNoPadding(byte[] enc, byte[] iv, byte[] key)
    {
    	byte[] res = null;
        try
        {
        
           res = new KSSeed().CBCDecrypt(enc, iv, key);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }


    static public byte[] encryptSeed(byte[] plain, byte[] iv, byte[] key)
    {
		//padding
		int modSize = plain.length % 16;
		// Padding always adds 1 to 16 bytes: 20 bytes get 12 bytes of value 12, making 32; 16
		// bytes get a full block of 16s.
		byte[] paddedData = new byte[ plain.length + (16 - modSize)];

		System.arraycopy(plain, 0, paddedData, 0, plain.length);

		for (int i = 0; i < (16 - modSize); i++)
		{
			paddedData[plain.length + i] = (byte)(16 - modSize);
		}
        
        byte[] result = null;
        try
        {
            // Null is returned when CBCEncrypt throws KSException.
            result = new KSSeed().CBCEncrypt(paddedData, iv, key);
        }
        catch (KSException e)
        {
            e.printStackTrace();
        }
        return result;
    }


    static public byte[] encryptSeedNoPadding(byte[] plain, byte[] iv, byte[] key)
    {
        // Input must already be a multiple of 16; otherwise null is returned without an exception.
        if (plain.length % 16 != 0)
        {
            System.out.println("invalid block size!!!!");
            return null;
        }
    
        byte[] result=null;
        try
        {
            result = new KSSeed().CBCEncrypt(plain, iv, key);
        }
        catch (KSException e)
        {
            e.printStackTrace();
        }
        return result;
    }
	
    public static String getVersion()
    {
    	return "Ver 1.4.5";
    }
    
    /**
	 * 인증서 경로로부터 인증서 파일 경로를 만든다.
	 * NPKI 경로면 signCert.der를 붙이고, GPKI 경로면 그대로, 그 외에는 null을 돌려준다.
	 * */
    public static String makeCertFilePath(String strCertPath)
	{		
		String strSrc = strCertPath;
		
		// NPKI needs both the signCert.der file to exist and "NPKI" in the path. Otherwise a GPKI
		// path is returned unchanged and anything else gives null.
		if(new File(strSrc + "/signCert.der").exists() && strSrc.indexOf("NPKI") > -1)
		{
			strSrc += "/signCert.der";
		}
		else if (strSrc.indexOf("GPKI") > -1)
		{
			
		}
		else
		{
			strSrc = null;
		}
	
		return strSrc;
	}
    
    /**
	 * 인증서 경로로부터 개인키 파일 경로를 만든다.
	 * NPKI 경로면 signPri.key를 붙이고, GPKI 경로면 _sig.cer를 _sig.key로 바꾸며, 그 외에는 null을 돌려준다.
	 * */
    public static String makeKeyFilePath(String strKeyPath)
	{
		String strSrc = strKeyPath;
		
		 if(new File(strSrc + "/signPri.key").exists() && strSrc.indexOf("NPKI") > -1)
		{
			strSrc += "/signPri.key";
		}
		else if (strSrc.indexOf("GPKI") > -1)
		{
			// Every "_sig.cer" is replaced with no existence check; a GPKI path without it comes
			// back unchanged.
			strSrc = strSrc.replace("_sig.cer", "_sig.key");
		}
		else
		{
			strSrc = null;
		}
		
		return strSrc;
	}
    
    /**
     * byte 배열로 파일을 읽어 리턴한다. 
     *  	
     * @param filePath	로드할 파일 경로
     * @return byte 배열 메모리
     * @throws IOException 
     * */	
    public static byte[] readFile(String filePath) throws IOException 
    {
		
		File f = new File(filePath);
		
		// The buffer is sized from File.length at the moment of the call.
		byte[] _byte = new byte[(int)f.length()];
		
        try (FileInputStream is = new FileInputStream(filePath)) {
            new DataInputStream(is).readFully(_byte);
        }

        return _byte;
    }
    
	/**
	 * 메모리를 파일의 마지막에 추가하여 저장한다. 
	 * @param filePath	저장하고자 하는 파일 경로
	 * @param _byte		저장할 메모리
	 * @throws IOException
	 */
    public static void saveFile(String filePath, byte[] _byte) throws IOException
    {
		// Always appends; use saveFileAppend with false to overwrite.
		try (FileOutputStream fos= new FileOutputStream(filePath, true)) {
			fos.write(_byte);
		}
    }
    
	/**
	 * 메모리를 파일로 저장한다. 
	 * @param filePath		저장하고자 하는 파일 경로
	 * @param _byte			저장할 메모리
	 * @param isAppend		true : 파일의 마지막에 추가한다, false : 파일을 새로만들고 저장한다.
	 * @throws IOException
	 */
    public static void saveFileAppend(String filePath, byte[] _byte,boolean isAppend) throws IOException
    {
		try (FileOutputStream fos= new FileOutputStream(filePath, isAppend)) {
			fos.write(_byte);
		}
    }
}
