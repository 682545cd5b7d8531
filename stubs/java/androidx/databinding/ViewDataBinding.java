/*
 * Stand-in for androidx.databinding.ViewDataBinding (the data-binding runtime is not served from
 * Maven Central). The app's layouts bind no variables, so a binding only holds its root view.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    /**
     * bindingComponent and localFieldCount go unused here, while the library keeps both.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
