// Stand-in for the renamed listener interface t0 of the fragment library: told of a fragment.
package androidx.fragment.app;

public interface t0 {
    void a(Fragment fragment);
}
