package android.databinding;

/**
 * The component handed to bindings by DataBindingUtil. The app's binding adapters are all static,
 * so no adapter instances are provided and the interface has no members.
 */
public interface DataBindingComponent {
}
