package kr.ac.vallavo.portal.common;

/**
 * SSO 클라이언트 설정(URL, 클라이언트 정보)과 요청/결과 키를 담는 싱글턴 JAVA 클래스
 */
public class KPSClientEndApiManager {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 파라미터
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final String PARAM_STATE = "state";
    public static final String PARAM_REDIRECT_URL = "redirect_url";
    public static final String PARAM_USER_ID = "user_id";                   //사용자 아이디
    public static final String PARAM_USER_PASSWORD = "pw";                //사용자 비밀번호
    public static final String PARAM_OTP = "otp";                //OTP 번호

    /**
     * Spelled differently from PARAM_USER_ID, so the two keys are not interchangeable.
     */
    public static final String PARAM_OTP_USER_ID = "userId";
    public static final String PARAM_PASSWORD_CHANGE_REQUIRED = "p_c_r";         //password가 만료인 경우
    public static final String PARAM_ALREADY_LOGIN = "alrdln";               //already login
    public static final String PARAM_OTP_CHECK = "otp_check";          //otp check
    public static final String PARAM_ALREADY_OPT_CHECK = "alrdotp";          //already otp check

    // AccessToken 관련 파라미터
    public static final String PARAM_REMOTE_IP = "remote_ip";               //userip
    public static final String PARAM_ACCESS_TOKEN = "access_token";            //액세스 토큰
    public static final String PARAM_OAUTH_CLIENT_ID = "client_id";             //to check oauth
    public static final String PARAM_OAUTH_CLIENT_SECRET = "client_secret";         //to check oauth
    public static final String PARAM_AUTH_RESOURCE_ID = "resource_id";           //사용자 리소스 아이디
    public static final String PARAM_AUTH_RESOURCE_LEVEL = "resource_level";    //사용자 리소스 레벨

    // SAML 관련 파라미터
    public static final String PARAM_SAML_RESPONSE = "saml_response";           //saml response
    public static final String PARAM_SAML_APP_PROVIDER_NAME = "saml_apn";      //서비스 프로바이더 명 - saml
    public static final String PARAM_SAML_APP_SERVER_URL = "saml_asu";        //서비스 서버 URL - saml
    public static final String PARAM_ONLY_LOGIN = "onlylg";               //saml, only login parameter

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 결과적 값
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static final String RESULT_USER_INFO = "USER_INFO";                                          //사용자 정보
    public static final String RESULT_ROLE_INFO = "ROLE_INFO";                                          //역할 정보
    public static final String RESULT_OAUTH_ACCESS_TOKEN = "OAUTH_ACCESS_TOKEN";                        //액세스 토큰
    public static final String RESULT_DELEGATOR_INFO = "DELEGATOR_INFO";                                //위임자 정보
    public static final String RESULT_SAML_RESPONSE = "SAML_RESPONSE";//SAML RESPONSE
    public static final String RESULT_LOGIN_FAIL_COUNT = "LOGIN_FAIL_COUNT";
    public static final String RESULT_PASSWORD_CHANGE_REQUIRED = "PASSWORD_CHANGE_REQUIRED";            //password가 만료인 경우
    public static final String RESULT_AUTH_INFO = "AUTH_INFO";

    /**
     * Created eagerly when the class initializes, so getInstance never returns null.
     */
    private static final KPSClientEndApiManager instance = new KPSClientEndApiManager();
    private String cookiePath = "/";
    private String cookieDomain = ".campus.example";
    private boolean initialized = false;

    private String ssoClientUrl = null;
    private String clientId = null;
    private String clientSecret = null;

    private KPSClientEndApiManager() {
    }

    public static KPSClientEndApiManager getInstance() {
        return instance;
    }

    /**
     * Marks the manager initialized with no client id or secret. A later three-argument call
     * cannot add them.
     */
    public void init(String url) {
        init(url, null, null);
    }

    /**
     * SSO 클라이언트 설정을 최초 한 번만 초기화
     *
     * @param url SSO 서버 URL
     */
    public void init(String url, String clientId, String clientSecret) {
        // Only the first call takes effect. Later calls are ignored even with different values,
        // and nothing resets the flag.
        if (!initialized) {
            this.ssoClientUrl = url;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            initialized = true;
        }
    }

    /**
     * SSO 서버 URL
     *
     * @return 설정된 SSO 서버 URL, 없으면 기본 URL
     */
    public String getSsoClientUrl() {
        // Falls back to the built-in development server when init was never called or was given a
        // null URL.
        return (ssoClientUrl == null) ? "http://appdev.campus.example:8083" : ssoClientUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getOtpCheckUrl() {
        // Plain concatenation. A base URL ending in "/" gives a doubled slash before "api".
        return getSsoClientUrl() + "/api/sso/moveOTPCommon";
    }

}
