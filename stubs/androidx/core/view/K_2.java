// Stand-in for core's renamed view helper K_2: a view's transition name and its z (elevation plus
// translation).
package androidx.core.view;

import android.view.View;

public final class K_2 {
    private K_2() {
    }

    public static void m(View view, String transitionName) {
        ViewCompat.setTransitionName(view, transitionName);
    }

    public static float g(View view) {
        return ViewCompat.getZ(view);
    }
}
