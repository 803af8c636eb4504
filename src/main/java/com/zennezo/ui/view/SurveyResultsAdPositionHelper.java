/*
 * Static positioning shared by both survey result callbacks. It allows one ad, since ADS_COUNT
 * evaluates to 1, placed after the last child that allows ads below it.
 */
package com.zennezo.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public final class SurveyResultsAdPositionHelper {

    public static final int ADS_COUNT = Math.min(1, 3);

    /**
     * Scans backward from the last child down to pos. With five children where children 1 and 3
     * allow ads, it returns 4. Returns -1 if no child in range allows ads.
     */
    public static int findLastAdPosition(@NonNull ViewGroup parent, int pos, int size) {
        for (int i = size - 1; i >= pos; --i) {
            View child = parent.getChildAt(i);
            if (AdsLinearLayout.isAllowAdsBelow(child)) {
                return i + 1;
            }
        }
        return -1;
    }

    public static int onFindAdPosition(@NonNull ViewGroup parent, int index, int prevPosition) {
        int size = parent.getChildCount();
        if (size == 0) {
            // -2 marks an empty parent, and any index other than 0 gets -1.
            return -2;
        }
        switch (index) {
            case 0: {
                // Below the last view that allows ads
                return findLastAdPosition(parent, 0, size);
            }
        }
        return -1;
    }
}
