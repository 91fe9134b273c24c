package androidx.databinding;

/**
 * The app's binding component (normally generated): the app has no binding adapters that need
 * an instance, so it holds nothing.
 */
public interface DataBindingComponent {
}
