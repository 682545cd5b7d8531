/*
 * Exposes the intro screen's version label as a final field, filled once from the root view by the
 * subclass.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_intro (written by hand in place of the data-binding compiler's output).
 */
public abstract class ActivityIntroBinding extends ViewDataBinding {
    public final TextView tvVersion;

    /**
     * tvVersion is null if the layout has no view with that id.
     */
    protected ActivityIntroBinding(Object bindingComponent, View root, int localFieldCount, TextView tvVersion) {
        super(bindingComponent, root, localFieldCount);
        this.tvVersion = tvVersion;
    }
}
