/*
 * Exposes a certificate whose parsed fields are inherited from KSCertificateBase, as display
 * strings and raw byte arrays. Name structures become comma-separated DN text. Stored date strings
 * become dotted or Korean-unit forms. The policy OID bytes become dotted notation, a hex string or
 * a Korean usage label picked by table comparison. Key, signature and extension accessors return
 * the inherited arrays directly, so callers share them. The constructor that takes a buffer keeps
 * its own copy of that buffer for getCert.
 */
package com.selvetra.ks;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class KSX509Util extends KSCertificateBase
{
	/**
	 * Attribute prefixes and the separator joined by toDnString; changing them changes every DN
	 * string this class produces.
	 */
	private String    separator = ",";
	private String    cnPrefix = "cn=";
	private String    ouPrefix = "ou=";
	private String    oPrefix = "o=";
	private String    cPrefix = "c=";
	
	/**
	 * Holds a copy of the buffer given to the byte-array constructor; stays null when the
	 * no-argument constructor is used, so getCert then returns null.
	 */
	private byte[]	certData = null;
	
	public KSX509Util()
	{
		super();
	}

	public KSX509Util( byte[] buf ) throws KSException
	{
		// The base constructor runs first; if it throws KSException, no copy of buf is made.
		super( buf );

		// Copying means later changes to the caller's buf do not show through getCert, but getCert
		// hands out this internal array itself.
		certData = new byte[buf.length];
		System.arraycopy( buf, 0, certData, 0, buf.length );
	}
	
	public byte[] getCert()
	{
		return certData;
	}

	public String getSerialNumber()
	{
		// Concatenating with an empty string turns serialNumber into its text form, whatever its
		// declared type.
		return new String( serialNumber + "" );
	}

	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public String getIssuerName() throws UnsupportedEncodingException
	{
		// Only the organization component of the issuer name is returned, not the full DN that
		// toDnString would build.
		return getOrganizationName( this.issuerName );
	}

	public String getVersionString()
	{
		return new String( "V" + version );
	}

	public String formatDate( int type )
	{
		String result = "";
		
		// Type 0 gives the stored text unchanged; types 1 and 2 both go through toDateFormat and
		// give "20yy.MM.dd"; any other type gives an empty string.
		if( type == 0 )
		{
			result = new String( issueDate );
		}
		else if( type == 1 )
		{
			result = toDateFormat( new String( issueDate ), "yyyy.MM.dd" );
		}
		else if( type == 2 )
		{
			result = toDateFormat( new String ( issueDate ), "yyyy.MMMMM.dd GGG hh:mm aaa" );
		}

		return result;
	}
	
	public String formatVersionDate( int type )
	{
		String result = "";
		
		// Types 1, 2 and 3 all yield the same "20yy.MM.dd" text, because toDateFormat uses only
		// its source string.
		if( type == 0 )
		{
			result = new String( versionDate );
		}
		else if( type == 1 )
		{
			result = toDateFormat( new String( versionDate ), "yyyy.MM.dd" );
		}
		else if( type == 2 )
		{
			result = toDateFormat( new String ( versionDate ), "yyyy.MMMMM.dd GGG hh:mm aaa" );
		}
		else if( type == 3 )
		{
			result = toDateFormat( new String ( versionDate ), "yyyy-MM-dd" );			
		}

		return result;
	}

	public String getOrganizationName( KSX500Name name  ) throws UnsupportedEncodingException
	{
		return new String( name.organization );
	}
	
	public String toDnString( KSX500Name name )
	{
		// Builds cn, then each ou, then o, then c. Byte arrays are decoded with the platform
		// default charset.
		StringBuffer result = new StringBuffer();
		
		result.append( cnPrefix + new String( name.commonName ) + separator );
		
		// Units are appended from the highest index down. With units {"X","Y"}, commonName "A",
		// organization "O" and country "KR", the result is "cn=A,ou=Y,ou=X,o=O,c=KR". When
		// unitCount is 0, no ou entries appear.
		for( int i = name.unitCount -1 ;i >= 0 ; i-- )
		{
			byte[] ou = name.units[i];
			result.append( ouPrefix + new String( ou ) + separator );
		}
		
		result.append( oPrefix + new String( name.organization ) + separator );
		result.append( cPrefix + new String( name.country ) );
		
		return result.toString();
	}

	// Only the first six characters (yyMMdd) are used; the format argument is ignored
	public String toDateFormat( String src, String dateFormat )
	{
		// A source shorter than six characters throws StringIndexOutOfBoundsException. The century
		// is fixed at 20, so "250314..." becomes "2025.03.14".
		String year = src.substring( 0, 2 );
		String month = src.substring( 2, 4 );
		String day = src.substring( 4, 6 );
				
		return new String( "20" + year + "." + month + "." + day );
	}

	public byte[] getPublicKeyBytes()
	{
		return publicKeyBytes;
	}
	
	// Decodes the base-128 encoded arcs of an OID body into dotted notation
	public String toOidString( byte[] buf )
	{
		StringBuffer result = new StringBuffer();
		BigInteger value = null;
		
		// Each byte adds its low 7 bits to longval. Below 0x0080000000000000 one more shift by 7
		// still fits in a long; past that, the arc continues in the BigInteger value.
		long longval = 0;
        boolean first = true;
        
        for (int i = 0; i != buf.length; i++)
        {
            int b = buf[i] & 0xff;

            if (longval < 0x0080000000000000L)
            {
                longval = longval * 128 + (b & 0x7f);
                if ((b & 0x80) == 0)             // end of number reached
                {
                    // The first arc packs two components as 40*X+Y, with X limited to 0, 1 or 2.
                    // For example, byte 0x2A is 42, which gives "1" and then ".2". A following
                    // 0x86 0x48 gives 6*128+72=840, so the result is "1.2.840".
                    if (first)
                    {
                        // The cast applies before the division. Any value of 80 or more falls to
                        // the default case, so Y absorbs the excess.
                        switch ((int)longval / 40)
                        {
                        case 0:
                            result.append('0');
                            break;
                        case 1:
                            result.append('1');
                            longval -= 40;
                            break;
                        default:
                            result.append('2');
                            longval -= 80;
                        }

                        first = false;
                    }

                    result.append('.');
                    result.append(longval);
                    longval = 0;
                }
            }
            else
            {
                if (value == null)
                {
                    value = BigInteger.valueOf(longval);
                }
                // Continues the arc with arbitrary precision. Both accumulators are reset when the
                // final byte (high bit clear) is reached.
                value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) == 0)
                {
                    result.append('.');
                    result.append(value);
                    value = null;
                    longval = 0;
                }
            }
        }
		
		return result.toString();
	}

	public String getPublicKeyOid()
	{
		return toOidString( certificate.policy.oid );
	}

	// Decodes the OID bytes after the "1.2" prefix, reading up to four base-128 bytes per arc
	public String getOidDotted() throws KSException
	{
		byte[]	oidBytes;

		// Any exception while reading certificate.policy.oid, such as a null certificate or
		// policy, yields the literal string "null".
		try
		{
			oidBytes = certificate.policy.oid;
		}
		catch (Exception e)
		{
			return "null";
		}

		// Bytes are read from index 0 as the arcs that follow the fixed "1.2", so no first-arc
		// splitting happens here.
		String	retval = "1.2";
		int	c = 0;

		while (c != oidBytes.length)
		{
			retval += ".";

			byte[]	temp = new byte[64];
			int	tempcounter = 0;

			// Each byte with its high bit set pulls in the next byte, for at most four bytes per
			// arc. A continuation byte at the end of the array makes the next read throw
			// ArrayIndexOutOfBoundsException.
			int	x = oidBytes[c] & (byte) 0x7F;
			temp[tempcounter ++] = (byte) x;

			if ( (oidBytes[c ++] & (byte) 0x80) == (byte) 0x80)
			{
				x = oidBytes[c] & (byte) 0x7F;
				temp[tempcounter ++] = (byte) x;

				if ( (oidBytes[c ++] & (byte) 0x80) == (byte) 0x80)
				{
					x = oidBytes[c] & (byte) 0x7F;
					temp[tempcounter ++] = (byte) x;

					if ( (oidBytes[c ++] & (byte) 0x80) == (byte) 0x80)
					{
						x = oidBytes[c] & (byte) 0x7F;
						temp[tempcounter ++] = (byte) x;
						// This read moves c past the fourth byte of the arc; the fourth byte's
						// continuation bit is not examined.
						x = oidBytes[c ++];
					}
				}
			}


			int	t = 0;
			// temp[0] is the most significant group, shifted by 7*(tempcounter-1). For example,
			// bytes 0x86 0x48 give 72 + (6<<7) = 840, so the result is "1.2.840".
			for (int i = 0; i < tempcounter; i ++)
			{
				int	k = tempcounter - (i + 1);
				t += temp[k] << (i * 7);
			}

			retval += t;
		}

		return retval;
	}

	public KSPkcs1PublicKey getPublicKey() throws KSException
	{
		// A new key object is built from publicKeyBytes on each call; its constructor may throw
		// KSException.
		KSPkcs1PublicKey pkcs1_key = new KSPkcs1PublicKey( publicKeyBytes );
		
		return pkcs1_key;
	}

	public String getSubjectName()
	{
		// getSubjectName and getOwnerName both build the DN from ownerName.
		return toDnString( this.ownerName );
	}
	
	public String getOwnerName()
	{
		return toDnString( this.ownerName );
	}
	
	public String getSignDateKorean()
	{
		String str = formatDate( 0 );

		// The raw issue date needs at least 12 characters, in the form yyMMddHHmmss. For example,
		// "250314093015" becomes "2025년 03월 14일09시30분15초", with no space between day and hour.
		String result = "20" + str.substring( 0, 2 ) + "년 " + str.substring( 2, 4 ) + "월 " + str.substring( 4, 6 ) + "일" +
		 str.substring( 6, 8 ) + "시" + str.substring( 8, 10 ) + "분" + str.substring( 10, 12 ) + "초";
		
		return result;
	}

	public String getCertDateKorean()
	{
		String str = formatVersionDate( 0 );

		// Same layout and 12-character minimum as getSignDateKorean, but applied to the raw
		// versionDate.
		String result = "20" + str.substring( 0, 2 ) + "년 " + str.substring( 2, 4 ) + "월 " + str.substring( 4, 6 ) + "일" +
		 str.substring( 6, 8 ) + "시" + str.substring( 8, 10 ) + "분" + str.substring( 10, 12 ) + "초";
		
		return result;
	}

	public byte[] getExtensionBytes()
	{
		return extensionBytes;
	}

	public String getVersionDate( int opt )
	{
		return formatVersionDate( opt );
	}

	public byte[] getSignatureBytes()
	{
		// Reads certificate.signature, whereas getSignatureHex encodes the inherited
		// signatureBytes field.
		return certificate.signature;
	}

	public String getSignatureHex()
	{
		return KSHex.encodeLowerSpace( signatureBytes );
	}

	public byte[] getRawBytes() 
	{
		return rawBytes;
	}
	
	public byte[]	getIssuerBytes()
	{
		// Returns the same policy OID array that getUsageType and getOidDotted read.
		return certificate.policy.oid;
	}

	public String getSubjectNameOnly() {

		try {
			// Decodes as UTF-8, whereas toDnString uses the platform default charset for the same
			// field.
			return new String(ownerName.commonName , "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "Failed get SubjectName";
		}


	}

	public byte[] getSubjectPublicKey_ByteArray()
	{
		return publicKeyBytes;
	}

	// Returns the trailing hash-sized part of the signature bytes
	public byte[] getVidMsg(){

		byte[] signBytes = getSignatureBytes();
		byte[] vidBytes = null;

			int byteLength = 0;

		// Picks 20 bytes for sha1RSA and 32 bytes for sha256RSA; otherwise the result is an empty
		// array.
		if (this.getSignatureAlgorithm() == "sha1RSA"){
			byteLength = 160 / 8;
		}else if(this.getSignatureAlgorithm() == "sha256RSA"){
			byteLength = 256 / 8;
		}else{
			byteLength = 0;
		}
		vidBytes = new byte[byteLength];
		// Copies the tail of the signature. With a 256-byte signature and 32 bytes, indices 224 to
		// 255 are returned.
		System.arraycopy(signBytes,signBytes.length - byteLength, vidBytes, 0, byteLength);

		return vidBytes;
	}

	// Maps the certificate policy OID to a usage label
	public String getUsageType() throws KSException
	{
		byte[] oidBytes = certificate.policy.oid;

		// Tests run in order and the first match wins; several distinct policies map to the same
		// label.
		if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_PERSONAL_1 ) == 0 )
			return new String( "범용개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_BANK_PERSONAL_1 ) == 0 )
			return new String( "은행개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED ) == 0 )
			return new String( "용도제한용" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_CREDIT_CARD_1 ) == 0 )
			return new String( "신용카드" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SPECIAL_PERSONAL ) == 0 )
			return new String( "스페셜 개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_PERSONAL_2 ) == 0 )
			return new String( "범용개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_ENTERPRISE_1 ) == 0 )
			return new String( "범용기업" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SECURITIES_INSURANCE ) == 0 )
			return new String( "증권/보험용" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_CREDIT_CARD_2 ) == 0 )
			return new String( "신용카드" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SILVER_PERSONAL ) == 0 )
			return new String( "실버 개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_ENTERPRISE_2 ) == 0 )
			return new String( "범용기업" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_PERSONAL_3 ) == 0 )
			return new String( "범용개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_BANK_PERSONAL_2 ) == 0 )
			return new String( "은행개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_BANK_CORPORATE ) == 0 )
			return new String( "은행법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_CREDIT_CARD_3 ) == 0 )
			return new String( "신용카드" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_PERSONAL_4 ) == 0 )
			return new String( "범용개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_CORPORATE_1 ) == 0 )
			return new String( "범용법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_SERVER_1 ) == 0 )
			return new String( "범용서버" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_BANK_1 ) == 0 )
			return new String( "용도제한/은행" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_SECURITIES_1 ) == 0 )
			return new String( "용도제한/증권" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_CIVIL_SERVICE ) == 0 )
			return new String( "용도제한/전자민원" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_PERSONAL ) == 0 )
			return new String( "용도제한/개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_CORPORATE ) == 0 )
			return new String( "용도제한/법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_PERSONAL_5 ) == 0 )
			return new String( "범용개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_CORPORATE_2 ) == 0 )
			return new String( "범용법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GENERAL_SERVER_2 ) == 0 )
			return new String( "범용서버" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_BANK_2 ) == 0 )
			return new String( "용도제한/은행" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_SECURITIES_2 ) == 0 )
			return new String( "용도제한/증권" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_CREDIT_CARD ) == 0 )
			return new String( "용도제한/신용카드" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_TRADE_PERSONAL ) == 0 )
			return new String( "용도제한/전자무역개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_TRADE_CORPORATE ) == 0 )
			return new String( "용도제한/전자무역법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_RESTRICTED_TRADE_SERVER ) == 0 )
			return new String( "용도제한/전자무역서버" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SPECIAL_PURPOSE_PERSONAL ) == 0 )
			return new String( "특수목적/개인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SPECIAL_PURPOSE_CORPORATE ) == 0 )
			return new String( "특수목적/법인" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_SPECIAL_PURPOSE_SERVER ) == 0 )
			return new String( "특수목적/서버" );
		else if (KSByteUtil.compare( oidBytes, KSOidTable.POLICY_GOVERNMENT_OFFICIAL ) == 0 )
			return new String( "공무원 전자서명" );


		// When no table entry matches, the OID is returned as lowercase hex, or as "null" if there
		// are no bytes.
		if( oidBytes != null )
		{
			String hexoid = KSHex.encodeLower( oidBytes );
			return new String( hexoid );
		}
		else
		{
			return "null";
		}
	}
}
