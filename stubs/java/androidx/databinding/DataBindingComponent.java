/*
 * Stand-in for androidx.databinding.DataBindingComponent (the data-binding runtime is not served
 * from Maven Central). The app's bindings take no binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
