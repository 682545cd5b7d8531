/*
 * Defines the SSO error codes as string constants and turns a code into the message shown to the
 * user. Each constant is also a case label in getExposeErrorMessage, so the code a caller passes
 * in is matched against these same values. Only the password-expiry group and the locked-account
 * code have English text selected by isEnglish; every other code returns Korean text whatever the
 * flag. A null, empty or unmatched code gets a generic unknown-code message.
 */
package kr.ac.vallavo.portal.common;

/**
 * SSO 로그인 에러 코드와 사용자에게 보여줄 에러 메시지를 제공하는 JAVA 클래스
 */
public class KPSSsoLoginErrorCode {
    /**
     * SSO 로그인 에러코드
     */
    public static final String SSO_NEED_LOGIN = "SSO_NEED_LOGIN";   //인증 계정 정보 필요
    /**
     * Mapped to the message saying OTP authentication is required.
     */
    public static final String SSO_OTP_NEED_OTP_CHECK = "SSO_OTP_NEED_OTP_CHECK"; //OTP 인증 필요
    public static final String SSO_OAUTH_AUTHORIZATION_CODE_ERROR = "SSO_OAUTH_AUTHORIZATION_CODE_ERROR"; //AUTHORIZATION_CODE 오류
    public static final String SSO_OAUTH_ACCESS_TOKEN_NOT_FOUND = "SSO_OAUTH_ACCESS_TOKEN_NOT_FOUND";     //ACCESS_TOKEN 이 없음
    public static final String SSO_OAUTH_ACCESS_TOKEN_INVALID = "SSO_OAUTH_ACCESS_TOKEN_INVALID";         //유효하지 않은 ACCESS TOKEN
    public static final String SSO_OAUTH_ACCESS_TOKEN_EXPIRED = "SSO_OAUTH_ACCESS_TOKEN_EXPIRED";         //ACCESS_TOKEN 만료됨
    public static final String SSO_OAUTH_ACCESS_TOKEN_ERROR = "SSO_OAUTH_ACCESS_TOKEN_ERROR";             //ACCESS_TOKEN 검사 중 에러 발생
    public static final String SSO_LOGIN_PASSWORD_EXPIRED = "SSO_LOGIN_PASSWORD_EXPIRED";             //PASSWORD_EXPIRED 에러 발생
    public static final String SSO_LOGIN_PASSWORD_CHANGE_REQUIRED = "SSO_LOGIN_PASSWORD_CHANGE_REQUIRED";             //password change required
    /**
     * This code, SSO_LOGIN_PASSWORD_EXPIRED, SSO_LOGIN_PASSWORD_CHANGE_REQUIRED and the literal
     * "T" all share one password-expiry message.
     */
    public static final String SSO_LOGIN_PASSWORD_EXPIRE = "SSO_LOGIN_PASSWORD_EXPIRE";             //PASSWORD_EXPIRE 에러 발생
    public static final String SSO_LOGIN_PASSWORD_INCORRECT = "SSO_LOGIN_PASSWORD_INCORRECT";             //비밀번호가 틀렸습니다
    public static final String SSO_LOGIN_NOT_REGISTER = "SSO_LOGIN_NOT_REGISTER";               //등록되지 않은 사용자 아이디
    public static final String SSO_LOGIN_ACCOUNT_LOCKED = "SSO_LOGIN_ACCOUNT_LOCKED";               //ACCOUNT 잠김
    public static final String SSO_LOGIN_DORMANT_ACCOUNT = "SSO_LOGIN_DORMANT_ACCOUNT";               //휴면계정으로 전환됨
    public static final String SSO_LOGIN_ERROR = "SSO_LOGIN_ERROR";               //로그인 중 에러 발생
    /**
     * Its message just restates the error name rather than explaining it.
     */
    public static final String SSO_HTTP_CLIENT_CALL_ERROR = "SSO_HTTP_CLIENT_CALL_ERROR";               //HTTP CLIENT CALL 에러
    public static final String SSO_OTP_NUMBER_INVALID = "SSO_OTP_NUMBER_INVALID";               //유효하지 않은 OTP 번호
    public static final String SSO_SERVER_ERROR = "SSO_SERVER_ERROR";               //서버 에러
    /**
     * Returns exactly the same wrong-password text as SSO_LOGIN_PASSWORD_INCORRECT, so the user
     * cannot tell the two apart.
     */
    public static final String SSO_LOGIN_PASSWORD_INCORRECT_WITHOUT_COUNT = "SSO_LOGIN_PASSWORD_INCORRECT_WITHOUT_COUNT";            //비밀번호 틀림

    //SSO 관리 관련 에러코드
    public static final String CLIENT_NOT_EXISTED = "CLIENT_NOT_EXISTED";
    /**
     * Mapped to a message saying the client is not in use.
     */
    public static final String CLIENT_NOT_USED = "CLIENT_NOT_USED";
    /**
     * Returns the literal text "404 FILE NOT FOUND" rather than a translated message.
     */
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    /**
     * Mapped to a message saying no client ID was passed.
     */
    public static final String CLIENT_ID_ISNULL = "CLIENT_ID_ISNULL";
    /**
     * Mapped to a message saying parameters were not passed properly.
     */
    public static final String PARAMETER_IS_NULL = "PARAMETER_IS_NULL";
    public static final String EXTUSER_DISABLED_USER = "EXTUSER_DISABLED_USER";        //현재 사용자는 disabled user
    public static final String EXTUSER_EXPIRED_USER = "EXTUSER_EXPIRED_USER";         //현재 사용자는 만료된 사용자 (사용기간경과)
    //CLIENT SECRET 오류
    public static final String CLIENT_SECRET_ISNULL = "CLIENT_SECRET_ISNULL";
    //APP 관련 에러
    public static final String APP_SATHTOKEN_IS_NOT_FOUND = "APP_SATHTOKEN_IS_NOT_FOUND";        //SATHTOKEN is not found
    public static final String APP_DATA_IS_NOT_FOUND = "APP_DATA_IS_NOT_FOUND";                //DATA is not found
    public static final String APP_DATA_IS_EXPIRED = "APP_DATA_IS_EXPIRED";                //DATA's time out
    //REDIRECT URI 관련 오류
    public static final String REDIRECTURI_ISNULL = "REDIRECTURI_ISNULL";
    /**
     * Mapped to a message saying there is no saved redirect URL.
     */
    public static final String SAVED_REDIRECTURI_ISNULL = "SAVED_REDIRECTURI_ISNULL";
    public static final String REDIRECTURI_NOT_MATCH = "REDIRECTURI_NOT_MATCH";            //REDIRECTURI이 일치하지 않을때
    //사용자 관련 오류
    public static final String USER_IS_NOT_REGISTERED = "USER_IS_NOT_REGISTERED";
    /**
     * Mapped to a message saying the campus UID does not exist.
     */
    public static final String USER_KAISTUID_NOT_FOUND = "USER_KAISTUID_NOT_FOUND";
    /**
     * Mapped to a message saying the campus UID is not correct.
     */
    public static final String VALLAVO_UID_IS_NOT_CORRECT = "VALLAVO_UID_IS_NOT_CORRECT";

    /**
     * Every constant above has its own case, so default is reached only for strings that equal
     * none of them and are not "T". Matching a String in a switch is exact and case-sensitive, so
     * "sso_need_login" falls through to the unknown-code message. Any new code must be a
     * compile-time constant to be used as a case label.
     */
    public static String getExposeErrorMessage(String errorCode, boolean isEnglish) {
        // The empty start value never reaches the caller, because every branch of the switch,
        // including default, assigns a message.
        String retMsg = "";
        // This check must come before the switch, because switching on a null String throws
        // NullPointerException. An empty code is also answered here, with "NULL" shown as the
        // code.
        if (errorCode == null || errorCode.isEmpty()) {
            return "알 수 없는 오류 코드 입니다.\n오류코드 : NULL";
        }
        switch (errorCode) {
            case SSO_SERVER_ERROR:
                retMsg = "서버 에러 발생";
                break;
            case SSO_NEED_LOGIN://로그인
                retMsg = "로그인이 필요합니다.";
                break;
            case SSO_HTTP_CLIENT_CALL_ERROR:
                retMsg = "HTTP CLIENT CALL 에러";
                break;
            case SSO_OTP_NUMBER_INVALID:
                retMsg = "유효하지 않은 OTP 번호 입니다.";
                break;
            case SSO_OTP_NEED_OTP_CHECK://OTP로그인인 경우
                retMsg = "OTP 인증이 필요합니다.";
                break;
            case SSO_LOGIN_PASSWORD_EXPIRED:
            case SSO_LOGIN_PASSWORD_EXPIRE:
            case SSO_LOGIN_PASSWORD_CHANGE_REQUIRED://비밀번호 변경요청인 경우
            // Example: getExposeErrorMessage("T", true) returns the English message asking the
            // user to change the password in the identity and access management service.
            case "T":
                // isEnglish is only consulted here and in the locked-account case below.
                if (isEnglish) {
                    retMsg = "The password usage period has passed.\nPlease change password in the Unified Identity and Access Management Service";
                } else {
                    retMsg = "비밀번호 사용기간이 지났습니다.\n통합 아이덴티티/접근관리서비스에서 비밀번호를 변경하여 주십시오.";
                }
                break;
            case SSO_LOGIN_PASSWORD_INCORRECT://비밀번호 틀림
                retMsg = "비밀번호가 틀렸습니다.";
                break;
            case SSO_LOGIN_NOT_REGISTER://가입되지 않음
                retMsg = "등록되지 않은 사용자 아이디입니다.";
                break;
            case SSO_LOGIN_ACCOUNT_LOCKED://계정 잠김
                if (isEnglish) {
                    retMsg = "Your account locked out.\nPlease check in the Unified Identity and Access Management Service";
                } else {
                    retMsg = "통합 인증 계정이 잠겼습니다.\n통합 아이덴티티/접근관리서비스에서 확인해주세요.";
                }
                break;
            case SSO_LOGIN_DORMANT_ACCOUNT://휴면계정
                // The message says the account became dormant after a long period without login
                // and asks the user to contact an administrator.
                retMsg = "일정 기간 이상 로그인 하지 않아 휴면 계정으로 전환되었습니다. 관리자에게 문의 하세요.";
                break;
            case SSO_LOGIN_ERROR://로그인 중 에러
                retMsg = "로그인 중 에러 발생 했습니다. 관리자에게 문의 하세요.";
                break;
            case SSO_OAUTH_AUTHORIZATION_CODE_ERROR:
                retMsg = "AUTHORIZATION CODE 에러";
                break;
            case SSO_OAUTH_ACCESS_TOKEN_NOT_FOUND://ACCESS_TOKEN 이 없음
                retMsg = "ACCESS TOKEN 이 없습니다";
                break;
            case SSO_OAUTH_ACCESS_TOKEN_INVALID://ACCESS_TOKEN이 유효하지 않음
                retMsg = "유효하지 않은 ACCESS TOKEN 입니다";
                break;
            case SSO_OAUTH_ACCESS_TOKEN_EXPIRED://ACCESS_TOKEN 이 만료됨
                retMsg = "ACCESS TOKEN 이 만료 되었습니다";
                break;
            case SSO_OAUTH_ACCESS_TOKEN_ERROR://기타 ACCESS_TOKEN 검증 에러
                retMsg = "ACCESS TOKEN 검사 중 에러 발생 했습니다. 관리자에게 문의 하세요.";
                break;

            // The codes from here on are the SSO management, client secret, app, redirect URI and
            // user errors declared after the login codes.
            case FILE_NOT_FOUND:
                retMsg = "404 FILE NOT FOUND";
                break;
            case CLIENT_NOT_EXISTED:
                retMsg = "CLIENT 아이디가 올바르지 않거나 등록 필요합니다.";
                break;
            case CLIENT_NOT_USED:
                retMsg = "사용하지 않는 CLIENT 입니다.";
                break;
            case CLIENT_ID_ISNULL:
                retMsg = "CLIENT ID가 전달되지 않았습니다.";
                break;
            case PARAMETER_IS_NULL:
                retMsg = "파라미터가 정상적으로 전달되지 않았습니다.";
                break;
            // Same text as the SSO_LOGIN_PASSWORD_INCORRECT case above.
            case SSO_LOGIN_PASSWORD_INCORRECT_WITHOUT_COUNT:
                retMsg = "비밀번호가 틀렸습니다.";
                break;
            case EXTUSER_DISABLED_USER:
                retMsg = "사용이 중지된 사용자입니다. 관리자에게 문의하세요.";
                break;
            case EXTUSER_EXPIRED_USER:
                retMsg = "사용기간이 만료된 사용자입니다. 관리자에게 문의하세요.";
                break;
            case CLIENT_SECRET_ISNULL:
                retMsg = "CLIENT SECRET 가 전달되지 않았습니다.";
                break;
            case APP_SATHTOKEN_IS_NOT_FOUND:
                retMsg = "SATHTOKEN이 없습니다.";
                break;
            case APP_DATA_IS_NOT_FOUND:
                retMsg = "데이터가 존재하지 않습니다.";
                break;
            case APP_DATA_IS_EXPIRED:
                retMsg = "데이터의 유효시간이 만료되었습니다.";
                break;
            case REDIRECTURI_ISNULL:
                retMsg = "REDIRECT URI가 전달되지 않았습니다.";
                break;
            case SAVED_REDIRECTURI_ISNULL:
                retMsg = "저장된 REDIRECT URL이 없습니다.";
                break;
            case REDIRECTURI_NOT_MATCH:
                retMsg = "REDIRECT URL이 일치하지 않습니다";
                break;
            case USER_IS_NOT_REGISTERED:
                retMsg = "가입되지 않은 사용자입니다.";
                break;
            // The constant keeps its own name, but the message refers to a campus UID.
            case USER_KAISTUID_NOT_FOUND:
                retMsg = "CAMPUS UID가 존재하지 않습니다.";
                break;
            case VALLAVO_UID_IS_NOT_CORRECT:
                retMsg = "CAMPUS UID가 올바르지 않습니다.";
                break;
            // Example: getExposeErrorMessage("XYZ", false) returns the unknown-code message
            // followed by a newline and "오류코드 : XYZ", so the raw code is echoed back to the user.
            default:
                retMsg = "알 수 없는 오류 코드 입니다.\n오류코드 : " + errorCode;
                break;
        }

        // The method never returns null: every path through it ends with a message string.
        return retMsg;
    }
}
