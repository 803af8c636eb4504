/*
 * Wraps one week-summary article, with an optional description and a section name, as a list row
 * whose view type and id are fixed when it is built. Diffing treats two blocks as the same row
 * when class, view type and id match, while equals and hashCode cover every field, so a new
 * description or section name for the same row reads as changed content.
 */
package com.zennezo.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyWeekSummary;

public class ListArticleBlock<T> extends DataBlockItemComparable<T> {

    public final int viewType;
    public final long itemId;
    public final PregnancyWeekSummary.ListArticle article;
    public final CharSequence description;

    @NonNull
    public final String sectionName;

    public ListArticleBlock(
            int viewType,
            long itemId,
            @NonNull PregnancyWeekSummary.ListArticle article,
            @Nullable CharSequence description,
            @NonNull String sectionName) {
        // Null goes to the parent constructor, so the row's content is held in this class's own
        // fields, which the getters, equals and hashCode read.
        super(null);
        this.viewType = viewType;
        this.itemId = itemId;
        this.article = article;
        this.description = description;
        this.sectionName = sectionName;
    }

    @Override
    public long getId() {
        return itemId;
    }

    @NonNull
    public PregnancyWeekSummary.ListArticle getArticle() {
        return article;
    }

    @Nullable
    public CharSequence getDescription() {
        return description;
    }

    @NonNull
    public String getSectionName() {
        return sectionName;
    }

    @Override
    public boolean areItemsTheSame(DataBlock<?> otherItem) {
        if (this == otherItem) return true;
        // Blocks of another class never match, even with the same id; within this class only view
        // type and id count, so id 7 with a new description is still the same item.
        if (otherItem == null || getClass() != otherItem.getClass()) return false;
        ListArticleBlock<?> that = (ListArticleBlock<?>)otherItem;
        return viewType == that.viewType &&
                getId() == that.getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ListArticleBlock<?> that = (ListArticleBlock<?>)obj;
        // Null-tolerant comparison is needed because description may be null.
        return viewType == that.viewType &&
                itemId == that.itemId &&
                ObjectsCompat.equals(article, that.article) &&
                ObjectsCompat.equals(description, that.description) &&
                ObjectsCompat.equals(sectionName, that.sectionName);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(
                viewType, itemId, article, description, sectionName);
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }
}
