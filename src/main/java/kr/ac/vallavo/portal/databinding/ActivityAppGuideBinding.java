/*
 * Holds the three views of the guide screen as final fields. They are set once by the subclass
 * constructor, which looks them up in the root view.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_app_guide (written by hand in place of the data-binding compiler's output).
 */
public abstract class ActivityAppGuideBinding extends ViewDataBinding {
    public final Button btnExit;
    public final LinearLayout llIndicatorContainer;
    public final Gallery gallery;

    /**
     * The subclass passes findViewById results straight in, so a layout without one of these ids
     * leaves that field null.
     */
    protected ActivityAppGuideBinding(Object bindingComponent, View root, int localFieldCount,
                                      Button btnExit, LinearLayout llIndicatorContainer, Gallery gallery) {
        super(bindingComponent, root, localFieldCount);
        this.btnExit = btnExit;
        this.llIndicatorContainer = llIndicatorContainer;
        this.gallery = gallery;
    }
}
