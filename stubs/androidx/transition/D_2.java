// Stand-in for TransitionManager under its renamed name D_2: the real TransitionManager animates the
// scene root's next layout change.
package androidx.transition;

import android.view.ViewGroup;

public final class D_2 {
    private D_2() {
    }

    public static void a(ViewGroup sceneRoot, Transition transition) {
        TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
