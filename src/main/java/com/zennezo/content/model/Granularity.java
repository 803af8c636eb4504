package com.zennezo.content.model;

import android.os.Parcelable;

public interface Granularity extends Parcelable {
    /**
     * Returns the grouping key this granularity assigns to an entry.
     */
    Long getKey(PregnancyFeed.Entry entry);
}
