/*
 * String constants used as error codes, each value equal to its own name, so a code read back from
 * a message maps straight onto a constant. Interface fields are implicitly public static final,
 * and an implementing class can use them unqualified. They are grouped into client-side call
 * failures, SSO login and OTP outcomes, server errors, OAuth errors and SAML errors.
 */
package kr.ac.vallavo.client.end.api;

public interface ErrorCode {
	//  end client api dev errors
	public static final String JSON_PARSE_ERROR = "JSON_PARSE_ERROR";
	public static final String CLIENT_NOT_USED = "CLIENT_NOT_USED";
	public static final String CLIENT_NOT_EXISTED = "CLIENT_NOT_EXISTED";
	public static final String SSO_HTTP_CLIENT_CALL_ERROR = "SSO_HTTP_CLIENT_CALL_ERROR";
	public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
	
	// sso service logic errors
	public static final String SSO_LOGIN_ERROR = "SSO_LOGIN_ERROR";
	public static final String SSO_LOGIN_DORMANT_ACCOUNT = "SSO_LOGIN_DORMANT_ACCOUNT";
	public static final String SSO_LOGIN_NOT_REGISTER = "SSO_LOGIN_NOT_REGISTER";
	public static final String SSO_LOGIN_PASSWORD_INCORRECT = "SSO_LOGIN_PASSWORD_INCORRECT";
	public static final String SSO_LOGIN_ACCOUNT_LOCKED = "SSO_LOGIN_ACCOUNT_LOCKED";
	public static final String SSO_LOGIN_PASSWORD_CHANGE_REQUIRED = "SSO_LOGIN_PASSWORD_CHANGE_REQUIRED";
	public static final String SSO_LOGIN_PASSWORD_EXPIRED = "SSO_LOGIN_PASSWORD_EXPIRED";
	public static final String SSO_NEED_LOGIN = "SSO_NEED_LOGIN";
	public static final String SSO_OTP_NEED_OTP_CHECK = "SSO_OTP_NEED_OTP_CHECK";
	public static final String SSO_OTP_NUMBER_INVALID = "SSO_OTP_NUMBER_INVALID";
	public static final String SSO_SERVER_ERROR = "SSO_SERVER_ERROR";
	
	/**
	 * This group covers the authorization code and access token stages: missing, invalid and
	 * expired tokens are reported apart.
	 */
	public static final String SSO_OAUTH_AUTHORIZATION_CODE_ERROR = "SSO_OAUTH_AUTHORIZATION_CODE_ERROR";
	public static final String SSO_OAUTH_ACCESS_TOKEN_ERROR = "SSO_OAUTH_ACCESS_TOKEN_ERROR";
	public static final String SSO_OAUTH_ACCESS_TOKEN_NOT_FOUND = "SSO_OAUTH_ACCESS_TOKEN_NOT_FOUND";
	public static final String SSO_OAUTH_ACCESS_TOKEN_INVALID = "SSO_OAUTH_ACCESS_TOKEN_INVALID";
	public static final String SSO_OAUTH_ACCESS_TOKEN_EXPIRED = "SSO_OAUTH_ACCESS_TOKEN_EXPIRED";
	
	public static final String SSO_SAML_SSO_ID_ERROR = "SSO_SAML_SSO_ID_ERROR";
	public static final String SSO_SAML_IDENTITY_URL_ERROR = "SSO_SAML_IDENTITY_URL_ERROR";
	public static final String SSO_SAML_RESPONSE_ERROR = "SSO_SAML_RESPONSE_ERROR";
	public static final String SSO_SAML_RESPONSE_NOT_FOUND = "SSO_SAML_RESPONSE_NOT_FOUND";
	public static final String SSO_SAML_RESPONSE_TOKEN_ERROR = "SSO_SAML_RESPONSE_TOKEN_ERROR";
	/**
	 * This is an alias with the same value, so comparing codes cannot tell an invalid token from a
	 * token error.
	 */
	public static final String SSO_SAML_RESPONSE_TOKEN_INVALID = SSO_SAML_RESPONSE_TOKEN_ERROR;
	
	public static final String SSO_INITECH_NXUSER_API_ERROR = "SSO_INITECH_NXUSER_API_ERROR";
	
	
}
