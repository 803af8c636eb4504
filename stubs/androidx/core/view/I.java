// Stand-in for core's renamed view helper I: asks for the window insets to be dispatched again.
package androidx.core.view;

import android.view.View;

public final class I {
    private I() {
    }

    public static void c(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
