/*
 * Stand-in for androidx.databinding.DataBindingUtil (the data-binding runtime is not served from
 * Maven Central). The real build generates a mapper that merges the app's
 * <package>.DataBinderMapperImpl with its dependencies; this stand-in loads that class by the
 * activity's package name and asks it, then its dependencies, for the binding.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        DataBinderMapper mapper;
        try {
            mapper = (DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no data binding mapper for " + activity.getPackageName(), e);
        }
        // Passes null rather than the default component and binds only the first child; the
        // library binds several children as an array.
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding == null) {
                binding = dependency.getDataBinder(null, root, layoutId);
            }
        }
        return (T) binding;
    }
}
