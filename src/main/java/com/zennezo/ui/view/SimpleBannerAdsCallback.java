/*
 * Chooses where up to three banner ads go among a ViewGroup's children. onFindAdPosition receives
 * an ad index and the previous ad's position. The first ad goes just below the first child that
 * allows ads. The second must sit at least one viewport height further down. The third, when
 * extraAdEnabled is set, is appended after the last child if the content below the previous ad is
 * at least that tall. The viewport and the flag are set from outside, and hitRect is reused to
 * hold the viewport's size.
 */
package com.zennezo.ui.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class SimpleBannerAdsCallback extends BannerAdCallbackBase {

    @Nullable
    public ViewGroup viewPort;
    /**
     * Reused on every call and written only when a viewport exists. Without one it keeps its last
     * value, which starts empty and so blocks the second and third ads.
     */
    public final Rect hitRect = new Rect();

    public boolean extraAdEnabled;

    public SimpleBannerAdsCallback(@NonNull ViewLifecycleProvider lifecycleProvider) {
        super(3, lifecycleProvider);
        this.extraAdEnabled = true;
    }

    public final void fillViewPortHitRect(@NonNull Rect rect) {
        View viewPort = this.viewPort;
        if (viewPort != null) {
            viewPort.getHitRect(rect);
        }
    }

    /**
     * Scans from position onward and returns the index just past the first child that allows ads
     * below it, so the ad is inserted under that child; returns -1 if no child qualifies.
     */
    public int getAllowedPosition(@NonNull ViewGroup parent, int position, int size) {
        for (int i = position; i < size; ++i) {
            View child = parent.getChildAt(i);
            if (child != null && AdsLinearLayout.isAllowAdsBelow(child)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the first later child whose bottom is at least height pixels below the bottom of the
     * child at position. For example, a start bottom of 400 and a height of 800 select the first
     * child whose bottom is 1200 or more. Returns -1 if none qualifies or the start child is
     * missing.
     */
    public int getNextViewPosition(@NonNull ViewGroup parent, int position, int size, int height) {
        View child = parent.getChildAt(position);
        if (child != null) {
            int childBottom = child.getBottom();
            for (int i = position + 1; i < size; ++i) {
                View nextChild = parent.getChildAt(i);
                if (nextChild != null && (nextChild.getBottom() - childBottom) >= height) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int onFindAdPosition(@NonNull ViewGroup parent, int index, int prevPosition) {
        // An empty parent yields -2, which differs from the -1 returned when no spot is found.
        int size = parent.getChildCount();
        if (size == 0) {
            return -2;
        }
        switch (index) {
            case 0: {
                // Below the first view that allows ads
                return getAllowedPosition(parent, 0, size);
            }
            case 1: {
                // At least one view port height of views should be between them
                if (prevPosition > -1) {
                    fillViewPortHitRect(hitRect);
                    if (!hitRect.isEmpty()) {
                        int allowedPosition = getNextViewPosition(parent,
                                prevPosition, size, hitRect.height());
                        if (allowedPosition > -1) {
                            return getAllowedPosition(parent, allowedPosition, size);
                        }
                    }
                }
                break;
            }
            case 2: {
                // At least one view port height of views should be between the previous one
                // and the end of the list
                if (extraAdEnabled && prevPosition > -1) {
                    fillViewPortHitRect(hitRect);
                    if (!hitRect.isEmpty()) {
                        int nextPosition = getNextViewPosition(parent,
                                prevPosition, size, hitRect.height());
                        if (nextPosition > -1) {
                            // Returning size places the ad after the last child.
                            return size;
                        }
                    }
                }
                break;
            }
        }
        return -1;
    }

    public void setExtraAdEnabled(boolean extraAdEnabled) {
        this.extraAdEnabled = extraAdEnabled;
    }

    public void setViewPort(@NonNull ViewGroup viewPort) {
        this.viewPort = viewPort;
    }
}
