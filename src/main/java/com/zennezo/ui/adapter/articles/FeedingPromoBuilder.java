/*
 * Contract for a builder that takes three non-null Void click listeners: add child, start tracking
 * and report birth.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.NonNull;

import com.zennezo.ui.adapter.EntryClickListener;

public interface FeedingPromoBuilder {
    void setAddChildListener(@NonNull EntryClickListener<Void> listener);
    void setStartTrackingListener(@NonNull EntryClickListener<Void> listener);
    void setReportBirthListener(@NonNull EntryClickListener<Void> listener);
}
