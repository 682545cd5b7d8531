package kr.ac.vallavo.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.ac.vallavo.portal.common.BaseActivity;

public class OTPCheckWebActivity extends BaseActivity {

    public static String OTP_CHECK_URL = "intentOTPCheckUrl";
    public static String EXTRA_OTP_CHECK_RESULT = "extraOTPCheckResult";

    private String url = "";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_check_web);
        url = getIntent().getStringExtra(OTP_CHECK_URL);
        Log.e("DEV TAG","loadUrl : "+url);
        setupWebView();
    }

    private void setupWebView() {
        webView = findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        AndroidBridge androidBridge = new AndroidBridge(this);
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

        @JavascriptInterface
        public void fnSendCookies(final String messageBody) {
            Log.e("DEV TAG", "fnSendCookies called");
            if(messageBody == null || messageBody.isEmpty()) return;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_OTP_CHECK_RESULT, messageBody);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
