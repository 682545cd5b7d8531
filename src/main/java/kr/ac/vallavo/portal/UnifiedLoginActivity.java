/*
 * Hosts the portal login page in a WebView and keeps its session in the SessionCookie preferences.
 * On the first run, indicated by an empty or "n" isUnifiedLoginConverted flag, it clears all
 * WebView cookies and the "id" and "evSSO" preferences before loading. On later runs it first
 * writes the stored session cookie for the portal and iam2 hosts so the page can log in
 * automatically. The page reports a new session through the "android" JavaScript bridge. The
 * bridge saves the session, opens NewMain and closes this screen.
 */
package kr.ac.vallavo.portal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kr.ac.vallavo.portal.common.BaseActivity;
import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.LogEx;
import kr.ac.vallavo.portal.common.SessionCookie;
import kr.ac.vallavo.portal.common.yutil.Yfunction;
import kr.ac.vallavo.portal.databinding.ActivityUnifiedLoginBinding;

public class UnifiedLoginActivity extends BaseActivity {
    ActivityUnifiedLoginBinding binding;
    // 지금 열린 페이지. 포털(https, *.school.example) 페이지만 쿠키를 넘길 수 있다
    private volatile String pageUrl = "";

    @Override
    public void onBackPressed() {
        if(binding.webView.canGoBack()){
            binding.webView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_unified_login);

        Log.e("PARK", "onCreate UnifiedLoginActivity");
        String isConverted = CommonUtil.getPref(getApplicationContext(),"isUnifiedLoginConverted");

        if(TextUtils.isEmpty(isConverted) || isConverted.equals("n")) { // 최초 1회 실행
            // setupWebView runs inside the removal callback, so the portal page loads only after
            // the old cookies are gone and the flag is set to "y".
            CookieManager.getInstance().removeAllCookies(b -> {
                CommonUtil.removePref("id");
                CommonUtil.removePref("evSSO");
                CommonUtil.setPref(getApplicationContext(),"isUnifiedLoginConverted","y");
                setupWebView();
            });
        } else {
            // Cookies must be set before setupWebView issues loadUrl, otherwise the first portal
            // request goes out without the session.
            restoreSession();
            setupWebView();
        }
    }

    private void setupWebView() {
        binding.tvVersion.setText(String.format("Ver %s", Yfunction.getVersionName(getApplicationContext())));
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
                // While a portal-host page loads, the progress indicator is shown and the WebView
                // is hidden. Pages on any other host are shown directly.
                binding.progress.setVisibility(url.startsWith("https://portal.school.example")?View.VISIBLE:View.GONE);
                view.setVisibility(url.startsWith("https://portal.school.example")?View.INVISIBLE:View.VISIBLE);
            }
        });

        UnifiedLoginActivity.AndroidBridge androidBridge;
        androidBridge = new UnifiedLoginActivity.AndroidBridge(this);
        binding.webView.addJavascriptInterface(androidBridge,"android");

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setDatabaseEnabled(true);
        binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        binding.webView.requestFocus();
        binding.webView.setFocusable(true);
        binding.webView.setFocusableInTouchMode(true);

        binding.webView.loadUrl("https://portal.school.example/");
    }

    /** 저장된 세션 쿠키로 자동로그인 */
    private void restoreSession(){
        SessionCookie sessionCookie = SessionCookie.getSessionCookie(this);
        // No stored session, meaning an empty cookie string, leaves the cookie store untouched,
        // and the portal then shows its normal login.
        if(TextUtils.isEmpty(sessionCookie.toCookieString())) return;
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);
        // The same cookie string is written for both hosts. flush then persists it, so the session
        // survives process restarts.
        cookieManager.setCookie("https://portal.school.example/", sessionCookie.toCookieString(),
                b -> LogEx.e("https://portal.school.example/ value : " + b));
        cookieManager.setCookie("https://iam2.school.example/", sessionCookie.toCookieString(),
                b -> LogEx.e("https://iam2.school.example/ value : " + b));
        cookieManager.flush();
    }


    public class AndroidBridge {
        private Context context;
        private Gson gson;

        public AndroidBridge(Context context) {
            gson = new GsonBuilder().setPrettyPrinting().create();
            this.context = context;
        }

        /*
         * 웹에서 전달한 쿠키 받기
         * */
        @JavascriptInterface
        public void fnSendCookies(final String messageBody) {
            Log.e("PARK TAG", this.getClass().getSimpleName()+" : fnSendCookies called");
            Uri page = Uri.parse(pageUrl);
            // Ignores the call unless the page last started is an https page whose host ends in
            // ".school.example". A page on any other host cannot replace the stored session.
            if (!"https".equals(page.getScheme()) || page.getHost() == null || !page.getHost().endsWith(".school.example")) return;
            // 쿠키 저장
            Gson gson = new Gson();
            // The JSON body is mapped straight onto SessionCookie fields. Saving it provides the
            // cookie string that restoreSession reads on the next launch.
            SessionCookie sessionCookie = gson.fromJson(messageBody, SessionCookie.class);
            sessionCookie.savePreferece(getApplicationContext());
            Log.e("PARK TAG", this.getClass().getSimpleName()+" : SessionCookie saved");

            Intent intent = new Intent(context, NewMain.class);
            startActivity(intent);
            finish();
        }
    }


}
