/*
 * Chooses the child position for a banner ad slot in an AdsLinearLayout, working back from its
 * last non-ad child; negative results mean no position.
 */
package app.ui.widgets;

import android.view.View;

import com.zennezo.ui.view.AdsLinearLayout;

public abstract class BannerSlotIndexHelper {

    /**
     * Evaluates to 1; FragmentBannerAdapter passes it on as its mode.
     */
    public static final int DEFAULT_MODE = Math.min(1, 3);

    /**
     * For index 0 it returns the position after the second-to-last non-ad child if that is past 0,
     * else the position after the last one: with N non-ad and A ad, [N,A,N,N] gives 3, [A,N] gives
     * 2 and [N,A] gives 1; an empty container gives -2, and no non-ad child or any other index
     * gives -1.
     */
    public static int findBannerSlotIndex(AdsLinearLayout container, int index) {
        int count = container.getChildCount();
        if (count == 0) {
            return -2;
        }
        if (index == 0) {
            count--;
            for (; count >= 0; count--) {
                View view = container.getChildAt(count);
                if (AdsLinearLayout.isNonAdView(view)) {
                    break;
                }
            }
            if (count < 0) {
                return -1;
            }
            count++;
            int i = count - 2;
            for (; i >= 0; i--) {
                View view = container.getChildAt(i);
                if (AdsLinearLayout.isNonAdView(view)) {
                    break;
                }
            }
            int prevIndex = i + 1;
            if (prevIndex > 0) {
                return prevIndex;
            }
            return count;
        }
        return -1;
    }

}
