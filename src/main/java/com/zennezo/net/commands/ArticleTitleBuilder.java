package com.zennezo.net.commands;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Picks an entry's title among those the feed gives (headline, promo title, ...): the non-empty
 * one put with the highest priority; on a tie the first one stays.
 */
public final class ArticleTitleBuilder {

    @Nullable
    private String title;
    private int priority = Integer.MIN_VALUE;

    public void putTitle(@Nullable String candidate, int candidatePriority) {
        if (!TextUtils.isEmpty(candidate) && candidatePriority > priority) {
            title = candidate;
            priority = candidatePriority;
        }
    }

    @Nullable
    public String build() {
        return title;
    }
}
