/*
 * Holds the login screen's web view, progress bar and version label as final fields, filled once
 * by the subclass constructor from the root view.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_unified_login (written by hand in place of the data-binding compiler's
 * output).
 */
public abstract class ActivityUnifiedLoginBinding extends ViewDataBinding {
    public final WebView webView;
    public final ProgressBar progress;
    public final TextView tvVersion;

    /**
     * The order of the arguments must match the subclass call, because each found view is cast to
     * the type of its position.
     */
    protected ActivityUnifiedLoginBinding(Object bindingComponent, View root, int localFieldCount,
                                          WebView webView, ProgressBar progress, TextView tvVersion) {
        super(bindingComponent, root, localFieldCount);
        this.webView = webView;
        this.progress = progress;
        this.tvVersion = tvVersion;
    }
}
