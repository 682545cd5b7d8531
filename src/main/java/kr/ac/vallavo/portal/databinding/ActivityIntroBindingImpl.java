/*
 * Finds the version label in the inflated root and passes it up, with no observable fields to
 * track.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import kr.ac.vallavo.portal.R;

public class ActivityIntroBindingImpl extends ActivityIntroBinding {

    public ActivityIntroBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.tv_version));
    }
}
