package com.zennezo.ui.feeding;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes of a feeding grid (the journal home screen, the registry's categories): item 0
 * spans the full count and every other item spans one.
 */
public final class FeedingSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final int defaultSpan;
    public final int mode;

    public FeedingSpanLookup(int spanCount, int mode) {
        this.mode = mode;
        this.defaultSpan = spanCount;
    }

    /**
     * Item 0 spans the full count and every other item spans one, whatever the mode. With a span
     * count of 3, item 0 takes 3.
     */
    @Override
    public final int getSpanSize(int it) {
        switch (mode) {
            case 0:
                return it == 0 ? defaultSpan : 1;
            default:
                break;
        }
        return it == 0 ? defaultSpan : 1;
    }
}
