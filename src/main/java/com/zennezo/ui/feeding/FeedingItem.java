/*
 * Base for list items that carry an integer type and a visibility flag. They are parcelled by
 * writing that type, and the static wrap helpers build them from content lists. Equality and
 * hashing look only at the type, so two items of the same type compare equal whatever content they
 * hold.
 */
package com.zennezo.ui.feeding;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import content.articles.ArticleMeta;
import app.ads2.ContentEntry;
import app.tracking4.VisibilityCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FeedingItem implements Parcelable, VisibilityCheck {

    public int mType;
    /**
     * Reported through isDisplayable; every item starts out visible.
     */
    public boolean visible = true;

    public FeedingItem(final int type) {
        mType = type;
    }

    /**
     * Reads the type first, matching the first value writeToParcel writes, so subclasses must keep
     * that order.
     */
    public FeedingItem(@NonNull final Parcel in) {
        mType = in.readInt();
    }

    public abstract String getDescription();
    public abstract String getTitle();
    public abstract String getSubtitle();

    /**
     * Wraps each entry in a RelatedContentItem, keeping list order; an empty list gives an empty
     * result.
     */
    public static ArrayList<FeedingItem> wrapVaccineItems(
            @NonNull final List<ContentEntry> entries) {
        final ArrayList<FeedingItem> result = new ArrayList<>(entries.size());
        for (final ContentEntry entry : entries) {
            result.add(new RelatedContentItem(entry));
        }
        return result;
    }

    /**
     * Wraps each article in a LinkWidgetContent, keeping order; an empty list gives an empty
     * result.
     */
    public static ArrayList<FeedingItem> wrapEntries(
            @NonNull final ArrayList<ArticleMeta> entries) {
        final ArrayList<FeedingItem> result = new ArrayList<>(entries.size());
        for (final ArticleMeta entry : entries) {
            result.add(new LinkWidgetContent(entry));
        }
        return result;
    }

    public abstract int getType();

    @Override
    public final boolean isDisplayable() {
        return visible;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedingItem)) return false;

        FeedingItem that = (FeedingItem) o;

        return mType == that.mType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType);
    }

    @Override
    public String toString() {
        return "RelatedContentItem{" +
                "mType=" + mType +
                '}';
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(mType);
    }
}
