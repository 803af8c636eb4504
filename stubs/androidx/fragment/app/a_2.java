// Stand-in for the fragment library's BackStackRecord (a fragment transaction) under its renamed
// name a_2, with its members under their renamed names: a real FragmentTransaction of the manager
// does the work; c lists the operations added so far.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    private final FragmentTransaction transaction;
    /** The operations added, in order. */
    public final List<Object> c = new ArrayList<>();

    public a_2(FragmentManager fragmentManager) {
        this.transaction = fragmentManager.beginTransaction();
    }

    /** Replaces the fragments of the container with fragment, under tag. */
    public a_2 e(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        c.add(fragment);
        return this;
    }

    /** Adds an operation; the callers' operation 1 adds fragment to the container under tag. */
    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        if (opcmd != 1) {
            throw new IllegalArgumentException("Unsupported operation " + opcmd);
        }
        transaction.add(containerViewId, fragment, tag);
        c.add(fragment);
    }

    /** Caps the fragment's lifecycle at state. */
    public a_2 m(Fragment fragment, Lifecycle.State state) {
        transaction.setMaxLifecycle(fragment, state);
        c.add(fragment);
        return this;
    }

    /** Adds the transaction to the back stack under name. */
    public a_2 c(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** Commits; runs at the manager's next pass. */
    public int h() {
        return transaction.commit();
    }

    /** Commits and runs at once. */
    public void j() {
        transaction.commitNow();
    }
}
