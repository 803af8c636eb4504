package app.ui.widgets;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zennezo.ui.fragment.ItemsLoaderCallbacks;
import com.zennezo.ui.view.AdsLinearLayout;

public final class AdsInsertionHandler extends BannerAdsAdapter {
    public boolean enabled;
    public final Rect hitRect;
    public ViewGroup anchorView;

    public AdsInsertionHandler(ItemsLoaderCallbacks fragment) {
        super(fragment, 3);
        this.hitRect = new Rect();
        this.enabled = true;
    }

    /**
     * Returns the index of the first child after {@code start} whose bottom is at least
     * {@code gap} pixels below the bottom of the child at {@code start}, or -1.
     */
    public static int findGapIndex(AdsLinearLayout alv, int start, int end, int gap) {
        // A missing start child yields -1.
        View child = alv.getChildAt(start);
        if (child != null) {
            int top = child.getBottom();
            ++start;
            while (start < end) {
                if ((child = alv.getChildAt(start)) != null) {
                    // Measured from the start child's bottom. With that bottom at 300 and a gap of
                    // 250, the first child whose bottom is at least 550 wins.
                    int h = child.getBottom() - top;
                    if (h >= gap) {
                        return start;
                    }
                }
                ++start;
            }
        }
        return -1;
    }

    @Override
    public final int findPosition(AdsLinearLayout alv, int event, int lastPosition) {
        int end = alv.getChildCount();
        if (end == 0) {
            return -2;
        }
        switch (event) {
            case 0: {
                int i;
                // Start from the top
                for (i = 0; i < end; ++i) {
                    View view = alv.getChildAt(i);
                    if (view != null && AdsLinearLayout.isNonAdView(view)) {
                        // Inserts right after the first non-ad child. If every child is an ad, the
                        // result is -1.
                        return i + 1;
                    }
                }
                break;
            }
            case 1: {
                int position = -1;
                Rect r = hitRect;
                // A negative lastPosition means nothing has been placed yet, so the result is -1.
                if (lastPosition > -1) {
                    ViewGroup view = this.anchorView;
                    if (view != null) {
                        // Without an anchor view, hitRect keeps the value from an earlier call,
                        // which is empty at first.
                        view.getHitRect(r);
                    }
                    // An empty rect gives -1, because there is no height to fit.
                    if (r.isEmpty()) break;
                    // Trying to find a place after the last ads view added
                    int gapIndex = findGapIndex(alv, lastPosition, end,
                            r.height());
                    if (gapIndex > -1) {
                        // We found a good place to put ads unit there
                        while (gapIndex < end) {
                            View child = alv.getChildAt(gapIndex);
                            if (child != null && AdsLinearLayout.isNonAdView(child)) {
                                position = gapIndex + 1;
                                break;
                            }
                            ++gapIndex;
                        }
                    }
                }
                return position;
            }
            case 2:
                // enabled gates only this event. Events 0 and 1 ignore it.
                if (enabled && lastPosition > -1) {
                    Rect r = hitRect;
                    ViewGroup view = anchorView;
                    if (view != null) {
                        view.getHitRect(r);
                    }
                    if (!r.isEmpty()) {
                        // We need to find the gap that can fit anchor view entirely
                        if (findGapIndex(alv, lastPosition, end, r.height()) > -1) {
                            // End of the list
                            return end;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return -1;
    }
}
