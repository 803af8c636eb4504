// Stand-in for ViewCompat under its renamed name T_2, with its static members under their renamed
// names: the real ViewCompat does the work.
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import java.util.WeakHashMap;

public final class T_2 {
    /** The views' pending property animators, as ViewCompat keeps them. */
    public static final WeakHashMap<View, ViewPropertyAnimatorCompat> a = new WeakHashMap<>();

    private T_2() {
    }

    /** Dispatches the insets to the view. */
    public static WindowInsetsCompat g(View view, WindowInsetsCompat insets) {
        return ViewCompat.onApplyWindowInsets(view, insets);
    }

    /** Removes the accessibility action with the id from the view. */
    public static void i(int actionId, View view) {
        ViewCompat.removeAccessibilityAction(view, actionId);
    }

    /** Tells accessibility services that the view's content changed (changeTypes as in AccessibilityEvent). */
    public static void f(int changeTypes, View view) {
        AccessibilityManager manager = (AccessibilityManager) view.getContext().getSystemService(
                android.content.Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled() || view.getParent() == null) {
            return;
        }
        view.getParent().notifySubtreeAccessibilityStateChanged(view, view, changeTypes);
    }

    /** Replaces the view's accessibility action of the same id. */
    public static void j(View view, AccessibilityNodeInfoCompat.AccessibilityActionCompat action, CharSequence label,
                         AccessibilityViewCommand command) {
        ViewCompat.replaceAccessibilityAction(view, action, label, command);
    }

    public static void k(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    public static void l(View view, boolean isHeading) {
        ViewCompat.setAccessibilityHeading(view, isHeading);
    }
}
