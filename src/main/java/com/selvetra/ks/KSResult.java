/*
 * Holds the result codes shared by the signing and certificate code. Zero means success. Negative
 * int codes mark failures and are grouped by hundreds: -1xx password, -2xx HSA, -3xx certificate,
 * -4xx PKCS, -5xx transfer key and -6xx library. Positive 700-series codes report initialization
 * success. The CRL results are message strings rather than numbers.
 */
package com.selvetra.ks;

/**
 * 수행 결과 값
 *
 */
public interface KSResult 
{
	/* 성공 */
	public static final int SUCC = 0;
	
  
    /* HSA */
	public static final int FAIL_HSA_READ_CERT = -201;
    public static final int FAIL_HSA_ENCRYPTION = -202;
	public static final int FAIL_HSA_DECRYPTION = -203;
	public static final int FAIL_HSA_KEY_INIT = -204;	
	public static final int FAIL_HSA_KEY_FINAL = -205;
	public static final int FAIL_HSA_NOT_MATCHED = -206;
	public static final int FAIL_HSA_NETWORK_READ = -207;
	public static final int FAIL_HSA_NETWORK_WRITE = -208;
	public static final int FAIL_HSA_NETWORK_CONNECTION = -209;
	public static final int FAIL_HSA_HANDSHAKE = -210;
	public static final int FAIL_HSA_PUTIDV = -211;
	public static final int FAIL_HSA_PUT_PHONENUM = -211;

	
	/* CRL */
	public static final String SUCC_CRL_VALID_CERT = "해당 인증서는 유효한 인증서입니다.";
	/**
	 * Unlike the int codes, CRL results are display messages, so callers compare or show text
	 * instead of testing a sign.
	 */
	public static final String FAIL_CRL_INVALID_CERT = "해당 인증서는 유효하지 않은 인증서입니다.";
	public static final String FAIL_CRL_CONNECT_SERVER = "CRL 검증 서버와 연결할 수 없습니다.";
	public static final String FAIL_CRL_READ_CERT = "인증서를 로드할 수 없습니다.";
	public static final String FAIL_CRL_HANDSHAKE = "CRL 검증 서버와 키교환을 실패하였습니다.";
	public static final String FAIL_CRL_SEND_SERVER = "CRL 검증 서버로 메시지를 전송할 수 없습니다.";
	public static final String FAIL_CRL_RECV_SERVER = "CRL 검증 서버로부터 메시지를 수신할 수 없습니다.";
	
	/* 인증서 삭제 */
	public static final int FAIL_CERT_DELETE = -302;
	
	/* 인증서 로드 */
	public static final int FAIL_CERT_INVALID_INPUT = -301;
		
	/* PKCS */
	public static final int FAIL_PKCS_INVALID_PWD = -401;
	/**
	 * KSSign turns any negative native return into a KSException carrying it, including -401 for a
	 * bad password.
	 */
	public static final int FAIL_PKCS_MAKE_SIGNEDMSG = -402;
	public static final int FAIL_PKCS_DEC_PRIKEY = -403;
	public static final int FAIL_PKCS_VERIFY = -404;
	public static final int FAIL_PKCS_IO = -405;
	public static final int FAIL_PKCS_BUFFER_OVERFLOW = -406;	
	public static final int FAIL_PKCS_ETC = -407;	
	
	/* 비밀번호  */
	public static final int FAIL_INVALID_PASSWORD = -101;
	
	/* 전송 보안키 */
	public static final int FAIL_TRANSKEY_DECRYPT = -501;
		
	// 라이브러리 오류
	public static final int FAIL_NOT_EXIST_LIBRARY = -601;
	
	/**
	 * Being positive, these pass a ret < 0 failure check such as KSSign's, so they count as
	 * success alongside SUCC.
	 */
	public static final int APP_NATIVE_INIT_SUCC=700;
	public static final int SYSTEM_NATIVE_INIT_SUCC=701;
	public static final int PATH_NATIVE_INIT_SUCC=702;
}
