/*
 * Finds the login screen's three views by id and passes them up. Each result is cast to its
 * parameter type, so an id for the wrong kind of view throws ClassCastException here.
 */
package kr.ac.vallavo.portal.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import kr.ac.vallavo.portal.R;

public class ActivityUnifiedLoginBindingImpl extends ActivityUnifiedLoginBinding {

    public ActivityUnifiedLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.web_view), root.findViewById(R.id.progress),
                root.findViewById(R.id.tv_version));
    }
}
