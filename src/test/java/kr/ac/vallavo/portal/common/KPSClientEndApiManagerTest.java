/*
 * Plain JUnit tests, without Robolectric. One checks that the KPSClientEndApiManager singleton
 * keeps its first configuration and builds the OTP URL from it. The other checks the messages
 * KPSSsoLoginErrorCode gives for known codes, for unknown codes and for null.
 */
package kr.ac.vallavo.portal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KPSClientEndApiManagerTest {

    @Test
    public void firstInitWinsAndBuildsOtpUrl() {
        KPSClientEndApiManager manager = KPSClientEndApiManager.getInstance();
        manager.init("https://portalsso.campus.example", "app", "secret");
        // This second init, with one argument, is ignored because the first call's values stay in
        // place.
        manager.init("https://other.example");

        assertEquals("https://portalsso.campus.example", manager.getSsoClientUrl());
        assertEquals("app", manager.getClientId());
        // The OTP URL is the SSO client URL followed by "/api/sso/moveOTPCommon".
        assertEquals("https://portalsso.campus.example/api/sso/moveOTPCommon", manager.getOtpCheckUrl());
    }

    @Test
    public void errorMessagesFollowCodeAndLanguage() {
        assertEquals("비밀번호가 틀렸습니다.",
                KPSSsoLoginErrorCode.getExposeErrorMessage(KPSSsoLoginErrorCode.SSO_LOGIN_PASSWORD_INCORRECT, true));
        assertTrue(KPSSsoLoginErrorCode.getExposeErrorMessage("T", true).startsWith("The password usage period"));
        assertTrue(KPSSsoLoginErrorCode.getExposeErrorMessage(KPSSsoLoginErrorCode.SSO_LOGIN_ACCOUNT_LOCKED, false)
                .startsWith("통합 인증 계정이 잠겼습니다."));
        // Unknown codes end with the code itself after "오류코드 : ", and a null code is shown as
        // "NULL".
        assertTrue(KPSSsoLoginErrorCode.getExposeErrorMessage(null, false).endsWith("오류코드 : NULL"));
        assertTrue(KPSSsoLoginErrorCode.getExposeErrorMessage("ABC", false).endsWith("오류코드 : ABC"));
    }
}
