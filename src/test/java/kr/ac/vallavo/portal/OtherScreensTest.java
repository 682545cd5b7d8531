/*
 * Drives three small screens through Robolectric: the sleep guide, which shows the stored on and
 * off times and closes on its button; the preview web screen, which loads the site extra and
 * closes on a confirmed JavaScript alert or on its exit button; and the OTP web screen, which
 * hands the page's result back to its caller. Each test calls AppTestSupport.reset() before it
 * builds an activity.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import kr.ac.vallavo.portal.common.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void sleepGuideShowsTheStoredDayHoursAndCloses() {
        // The guide reads both preferences when it is created, so they must be stored before
        // buildActivity. The message must end with the on time first, then the off time, in
        // parentheses.
        CommonUtil.setPref(PotalApp.getAppContext(), "onTime", "07:30");
        CommonUtil.setPref(PotalApp.getAppContext(), "offTime", "22:00");
        GuideAct guide = Robolectric.buildActivity(GuideAct.class).setup().get();

        assertEquals("안내", ((TextView) guide.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) guide.findViewById(R.id.msg_tv)).getText().toString().endsWith("(07:30 ~ 22:00)"));
        // The handler is called directly with a null view, which works only while onBtnClicked
        // ignores its argument.
        guide.onBtnClicked(null);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void previewLoadsTheSiteAndAnAlertClosesIt() {
        Intent intent = new Intent(PotalApp.getAppContext(), WebViewAct.class)
                .putExtra("site", "https://portal.campus.example/fileMngr?cmd=preview&id=7");
        WebViewAct preview = Robolectric.buildActivity(WebViewAct.class, intent).setup().get();
        WebView web = preview.findViewById(R.id.wv);
        assertEquals("https://portal.campus.example/fileMngr?cmd=preview&id=7", shadowOf(web).getLastLoadedUrl());

        // An anonymous JsResult with an empty receiver is enough here, because the test checks
        // only the dialog text and whether the screen finishes.
        JsResult result = new JsResult(r -> { }) { };
        // The alert goes straight to the registered chrome client, as a page script would raise
        // it. Its message must reach the dialog unchanged.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://portal.campus.example", "No preview", result);
        assertEquals("No preview", shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewExitButtonCloses() {
        // The screen is built with no site extra, so the exit button is checked without any page
        // requested.
        WebViewAct preview = Robolectric.buildActivity(WebViewAct.class).setup().get();

        preview.findViewById(R.id.btnExit).performClick();

        assertTrue(preview.isFinishing());
    }

    @Test
    public void otpPageResultGoesBackToTheCallerAndEmptyIsIgnored() {
        Intent intent = new Intent(PotalApp.getAppContext(), OTPCheckWebActivity.class)
                .putExtra(OTPCheckWebActivity.OTP_CHECK_URL, "https://portalsso.campus.example/api/sso/moveOTPCommon");
        OTPCheckWebActivity otp = Robolectric.buildActivity(OTPCheckWebActivity.class, intent).setup().get();
        WebView web = otp.findViewById(R.id.webview);
        assertEquals("https://portalsso.campus.example/api/sso/moveOTPCommon", shadowOf(web).getLastLoadedUrl());
        // The bridge is looked up under the name "android" and cast so the test can call
        // fnSendCookies the way the page script would.
        OTPCheckWebActivity.AndroidBridge bridge = (OTPCheckWebActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("android");

        // While a page from another host is loading, a value sent through the bridge must leave
        // the screen open.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://otp.example.org/forged", null);
        bridge.fnSendCookies("{\"otp\":\"forged\"}");
        assertFalse(otp.isFinishing());

        // Once the expected result page has started, an empty string is still ignored. Only a
        // non-empty value finishes with RESULT_OK and passes the text through unchanged under
        // EXTRA_OTP_CHECK_RESULT.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://portalsso.campus.example/api/sso/otpResult", null);
        bridge.fnSendCookies("");
        assertFalse(otp.isFinishing());

        bridge.fnSendCookies("{\"otp\":\"ok\"}");
        assertTrue(otp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals("{\"otp\":\"ok\"}", shadowOf(otp).getResultIntent().getStringExtra(OTPCheckWebActivity.EXTRA_OTP_CHECK_RESULT));
    }
}
