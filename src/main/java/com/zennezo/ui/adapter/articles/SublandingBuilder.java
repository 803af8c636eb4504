/*
 * Declares the setters SublandingArticleBuilder uses to receive its week-by-week callback, sponsor
 * callback, topic click listener and section descriptions, all non-null, before it creates its
 * adapter.
 */
package com.zennezo.ui.adapter.articles;

import android.text.Spannable;

import androidx.annotation.NonNull;

import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.fragment.TopicCollectionClickListener;

/**
 * See {@link SublandingArticleBuilder}.
 */
public interface SublandingBuilder {
    void setCallback(@NonNull WeekByWeekBuilder.Callback callback);
    void setSponsorCallback(@NonNull PromoModuleCallback callback);
    void setTopicCollectionClickListener(@NonNull TopicCollectionClickListener callback);
    void setTopicSectionsDescriptions(@NonNull Spannable[] topicsSectionsDescriptions);
}
