/*
 * Robolectric tests of UnifiedLoginActivity. The first two tests check how the
 * isUnifiedLoginConverted preference selects the startup path: a first run clears login
 * preferences and cookies and then marks the preference, while a later run puts the saved session
 * cookies back into CookieManager. The third test drives the JavaScript interface registered as
 * "android": it accepts the session JSON only after the WebView has started a page on the portal,
 * and it then stores the credentials and moves on to NewMain.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.ac.vallavo.portal.common.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnifiedLoginActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void firstRunClearsCookiesAndLoginPrefs() {
        AppTestSupport.login();
        // An old cookie is planted before the activity starts so that the test can show the first
        // run removes it.
        CookieManager.getInstance().setCookie("https://portal.school.example/", "old=1");

        UnifiedLoginActivity login = Robolectric.buildActivity(UnifiedLoginActivity.class).setup().get();

        assertEquals("", CommonUtil.getPref(login, "id"));
        assertEquals("", CommonUtil.getPref(login, "evSSO"));
        // The first run sets this preference to "y", so the next start takes the later-run path.
        assertEquals("y", CommonUtil.getPref(login, "isUnifiedLoginConverted"));
        assertNull(CookieManager.getInstance().getCookie("https://portal.school.example/"));
        WebView web = login.findViewById(R.id.web_view);
        assertEquals("https://portal.school.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void laterRunPutsTheSavedSessionCookieBack() {
        // Written before the activity is built, so the activity takes the later-run path.
        CommonUtil.setPref(PotalApp.getAppContext(), "isUnifiedLoginConverted", "y");
        AppTestSupport.login();

        UnifiedLoginActivity login = Robolectric.buildActivity(UnifiedLoginActivity.class).setup().get();

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) login.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
        // The same evSSOCookie value is expected on both the portal host and the iam2 host.
        assertEquals("evSSOCookie=ev-token", CookieManager.getInstance().getCookie("https://portal.school.example/"));
        assertEquals("evSSOCookie=ev-token", CookieManager.getInstance().getCookie("https://iam2.school.example/"));
    }

    @Test
    public void pageHandsOverTheSessionAndMainOpens() {
        UnifiedLoginActivity login = Robolectric.buildActivity(UnifiedLoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.web_view);
        // The bridge is the object the activity registered with the WebView under the name
        // "android".
        UnifiedLoginActivity.AndroidBridge bridge = (UnifiedLoginActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("android");

        // a page the login view was led to outside the portal is not heard
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.school.example.other.org/", null);
        // The host begins with the portal's host name but is a different domain; the test expects
        // the payload to be ignored, with no preference stored and no activity started.
        bridge.fnSendCookies("{\"userId\":\"intruder\",\"evSSOCookie\":\"X\"}");
        assertEquals("", CommonUtil.getPref(login, "evSSO"));
        assertNull(shadowOf(login).getNextStartedActivity());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portal.school.example/main.face", null);
        // JSON keys map to preferences: evSSOCookie to evSSO and ObSSOCookie to obSSO, while the
        // two Initech values keep their own names.
        bridge.fnSendCookies("{\"userId\":\"student01\",\"userPw\":\"portal-pass\",\"evSSOCookie\":\"EV1\",\"ObSSOCookie\":\"OB1\","
                + "\"InitechEamUID_V42\":\"U1\",\"InitechEamUHMAC_V42\":\"H1\"}");

        assertEquals("student01", CommonUtil.getPrefID());
        assertEquals("portal-pass", CommonUtil.getPrefPw());
        assertEquals("y", CommonUtil.getPref(login, "login"));
        assertEquals("EV1", CommonUtil.getPref(login, "evSSO"));
        assertEquals("OB1", CommonUtil.getPref(login, "obSSO"));
        assertEquals("U1", CommonUtil.getPref(login, "InitechEamUID_V42"));
        assertEquals("H1", CommonUtil.getPref(login, "InitechEamUHMAC_V42"));
        assertEquals(NewMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After the handover the login activity finishes, so back navigation does not return to
        // it.
        assertTrue(login.isFinishing());
    }
}
