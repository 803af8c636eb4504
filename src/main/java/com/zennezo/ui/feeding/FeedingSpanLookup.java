package com.zennezo.ui.feeding;

import app.feed.ui.BaseHolder;

public final class FeedingSpanLookup extends BaseHolder {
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
    public final int getItemSize(int it) {
        switch (mode) {
            case 0:
                return it == 0 ? defaultSpan : 1;
            default:
                break;
        }
        return it == 0 ? defaultSpan : 1;
    }
}
