/*
 * Places an ad slot in an AdsLinearLayout right after its last non-ad child.
 */
package app.ui.widgets;

import android.view.View;

import com.zennezo.ui.view.AdsLinearLayout;

public abstract class SlotIndexHelper {

    public static final int DEFAULT_MODE = Math.min(1, 3);

    /**
     * With N non-ad and A ad, [N,A,N,A] gives 3 for index 0; an empty container gives -2, and no
     * non-ad child or a nonzero index gives -1.
     */
    public static int findSlotIndex(AdsLinearLayout container, int index) {
        int count = container.getChildCount();
        if (count == 0) {
            return -2;
        }
        if (index == 0) {
            for (int i = count - 1; i >= 0; i--) {
                View view = container.getChildAt(i);
                if (AdsLinearLayout.isNonAdView(view)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

}
