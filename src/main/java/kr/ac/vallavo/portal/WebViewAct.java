/*
 * Shows the page whose address arrives in the "site" intent extra, with JavaScript enabled and an
 * exit button. A JavaScript alert is shown as a non-cancellable dialog. Pressing its only button
 * confirms the alert and closes the activity, so an alert always ends this screen.
 */
package kr.ac.vallavo.portal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import kr.ac.vallavo.portal.common.BaseActivity;

public class WebViewAct extends BaseActivity {
    private WebView webView;
    private ImageView exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        exitButton = (ImageView) findViewById(R.id.btnExit);
        Drawable img = getResources().getDrawable(R.drawable.top_tab_back);
        // The exit icon is drawn at alpha 85 out of 255, about one third opacity.
        img.setAlpha(85);
        exitButton.setImageDrawable(img);

        webView = (WebView) findViewById(R.id.wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView this dialog handles the alert. The page stays
            // blocked until result.confirm runs in the button listener.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            result.confirm();
                            finish();
                        }
                    }
                };
                AlertDialog.Builder d = new AlertDialog.Builder(WebViewAct.this);
                d.setCancelable(false);
                d.setMessage(message);
                d.setPositiveButton("확인", listener);
                AlertDialog dialog = d.show();
                // Widens the dialog to the full screen width after show, once its window exists.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient());

        Bundle bundle = getIntent().getExtras();
        String site = "";
        // With no extras, site stays an empty string and that is what gets loaded.
        if (bundle != null) {
            site = bundle.getString("site");
        }
        webView.loadUrl(site);
    }

    /**
     * Public with a View parameter so it can act as a click handler, and it closes the activity.
     */
    public void onExitBtnClicked(View v){
        finish();
    }

}
