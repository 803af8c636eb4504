// Stand-in for the renamed view-model factory r0_2: creates a view model of the asked class through
// its no-argument constructor, as the real NewInstanceFactory does.
package androidx.fragment.app;

import androidx.lifecycle.ViewModelProvider;

public final class r0_2 extends ViewModelProvider.NewInstanceFactory {
    public r0_2(int kind) {
    }
}
