// Stand-in for core's renamed, shared Runnable z_2: gives the view focus and announces it to
// accessibility services (the app posts it after making the view important for accessibility).
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

public final class z_2 implements Runnable {
    private final View view;

    public z_2(View view, int kind) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
