/*
 * Carries a loaded result together with an optional list of wrapped daily tip entries, extending
 * the base loader response with that extra list.
 */
package com.zennezo.utils.visibility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

public class SummaryLoaderResponse<T> extends LoaderResponse<T> {

    /**
     * May be null; the getter below hands back this same reference.
     */
    @Nullable
    public final List<DailyTipEntryWrapper> dailyTipEntries;

    public SummaryLoaderResponse(@NonNull T result,
            @Nullable List<DailyTipEntryWrapper> dailyTipEntries) {
        super(result);
        this.dailyTipEntries = dailyTipEntries;
    }

    @Nullable
    public List<DailyTipEntryWrapper> getDailyTipEntryListWrapped() {
        return dailyTipEntries;
    }

}
