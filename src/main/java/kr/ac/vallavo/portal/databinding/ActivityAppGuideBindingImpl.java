/*
 * Looks up the guide screen's views by id in the inflated root and hands them to the base binding.
 * No variables are bound, hence a field count of 0.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import kr.ac.vallavo.portal.R;

public class ActivityAppGuideBindingImpl extends ActivityAppGuideBinding {

    public ActivityAppGuideBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.btn_exit), root.findViewById(R.id.ll_indicator_container),
                root.findViewById(R.id.gallery));
    }
}
