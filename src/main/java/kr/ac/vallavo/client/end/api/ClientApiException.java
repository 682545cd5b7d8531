/*
 * An unchecked exception that carries a string error code, such as the ErrorCode constants.
 * Callers can also attach a login failure count and a password-change flag through setters after
 * construction.
 */
package kr.ac.vallavo.client.end.api;

public class ClientApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String errorCode; // 에러 코드(일부 고정 코드 혹은 SSO서버 응답 에러코드)
	protected String loginFailCount;//실패 카운트 
	/**
	 * This stays "F" unless setPasswordChandeRequied changes it.
	 */
	private String passwordChandeRequied = "F" ;//다음 로긴때 비밀번호 바걸지를 체크하는 항목
	
	public ClientApiException(String errorCode) {
		this.errorCode = errorCode;
	}

	public ClientApiException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ClientApiException(String errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public ClientApiException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * Only this constructor leaves errorCode null, so getErrorCode callers must allow for that.
	 */
	public ClientApiException(Throwable cause) {
		super(cause);
	}

	public String getErrorCode() {
		return errorCode;
	}
	
	public String getLoginFailCount() {
		return loginFailCount;
	}

	public String getPasswordChandeRequied() {
		return passwordChandeRequied;
	}

	public void setLoginFailCount(String loginFailCount) {
		this.loginFailCount = loginFailCount;
	}

	public void setPasswordChandeRequied(String passwordChandeRequied) {
		this.passwordChandeRequied = passwordChandeRequied;
	}
	
}
