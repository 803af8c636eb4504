/*
 * Picks where to insert one ad among a container's children: the slot just after the
 * second-to-last child that allows ads below it, or after the last such child when it is the only
 * one.
 */
package com.zennezo.ui.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class YourBabyBodyAdPositionHelper {
    /**
     * Evaluates to 1.
     */
    public static final int ADS_COUNT = Math.min(1, 3);

    public static int onFindAdPosition(
            @NonNull ViewGroup parent,
            int attempt,
            int lastPosition) {
        int cnt = parent.getChildCount();
        if (cnt == 0) {
            // If we have no views then suppress empty search.
            return -2;
        }
        if (attempt != 0) {
            // Fail on other attempts.
            return -1;
        }
        int ret = findLastAdAllowedPosition(parent, 0, cnt);
        if (ret > -1) {
            // With five children where indices 1 and 3 allow ads below, the first search gives 4
            // and this one, over indices below 3, gives 2.
            int firstAttempt = findLastAdAllowedPosition(parent, 0, ret - 1);
            if (firstAttempt > -1) {
                ret = firstAttempt;
            }
        }
        return ret;
    }

    public static int findLastAdAllowedPosition(@NonNull ViewGroup parent, int first, int last) {
        for (int i = last - 1; i >= first; i--) {
            if (AdsLinearLayout.isAllowAdsBelow(parent.getChildAt(i))) {
                // The index just after the allowing child, where the ad would go.
                return i + 1;
            }
        }
        return -1;
    }
}
