package androidx.databinding;

/**
 * The binding component the data-binding plugin normally generates. No layout uses binding
 * adapters that need one, so it is empty.
 */
public interface DataBindingComponent {
}
