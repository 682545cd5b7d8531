/*
 * Hosts a WebView that loads the OTP check page passed in the intent and returns that page's
 * result to the caller. Script on the page calls android.fnSendCookies. That call returns the
 * string as EXTRA_OTP_CHECK_RESULT with RESULT_OK, but only when the current page has the same
 * scheme and host as the requested URL. pageUrl, updated on every page start, links the WebView
 * client to the bridge.
 */
package kr.ac.vallavo.portal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.ac.vallavo.portal.common.BaseActivity;

public class OTPCheckWebActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the URL to load.
     */
    public static String OTP_CHECK_URL = "intentOTPCheckUrl";
    /**
     * Result extra key under which the page's message is returned.
     */
    public static String EXTRA_OTP_CHECK_RESULT = "extraOTPCheckResult";

    private String url = "";
    private WebView webView;
    // 지금 열린 페이지. 요청한 OTP 주소와 같은 곳의 페이지만 결과를 넘길 수 있다
    private volatile String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_check_web);
        // This is null when the extra is absent. The bridge later compares against
        // String.valueOf(url), so it never parses a null.
        url = getIntent().getStringExtra(OTP_CHECK_URL);
        Log.e("DEV TAG","loadUrl : "+url);
        setupWebView();
    }

    private void setupWebView() {
        webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
                super.onPageStarted(view, startedUrl, favicon);
                // Records every page start, including redirects, so the bridge compares against
                // where the WebView currently is.
                pageUrl = startedUrl;
            }
        });
        AndroidBridge androidBridge = new AndroidBridge(this);
        // The bridge is exposed as "android" to any page the WebView loads, which is why
        // fnSendCookies checks the origin itself.
        webView.addJavascriptInterface(androidBridge, "android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        Log.e("DEV TAG","loadUrl1 : "+url);
        webView.loadUrl(url);
        Log.e("DEV TAG","loadUrl2 : "+url);
    }

    public class AndroidBridge {

        private Context context;
        public AndroidBridge(Context context) {
            this.context = context;
        }

        /**
         * Runs on the WebView's bridge thread rather than the UI thread, which is why pageUrl is
         * volatile. A null or empty body returns nothing. Only scheme and host are compared; port
         * and path are not. A page on the same host under another path is accepted. A different
         * host, a different scheme or a page without a host is ignored, and the screen stays open.
         */
        @JavascriptInterface
        public void fnSendCookies(final String messageBody) {
            Log.e("DEV TAG", "fnSendCookies called");
            if(messageBody == null || messageBody.isEmpty()) return;
            Uri page = Uri.parse(pageUrl), otp = Uri.parse(String.valueOf(url));
            if (page.getHost() == null || !TextUtils.equals(page.getScheme(), otp.getScheme())
                    || !TextUtils.equals(page.getHost(), otp.getHost())) return;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_OTP_CHECK_RESULT, messageBody);
            // The result is set before finish so the caller's onActivityResult receives RESULT_OK
            // with the message.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
