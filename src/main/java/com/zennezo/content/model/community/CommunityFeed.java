package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A parcelable list of items plus a totalCount that is kept separately from the list size.
 */
public class CommunityFeed<T extends Parcelable> implements Parcelable {
    final List<T> items;
    public int totalCount;

    public CommunityFeed() {
        this(new ArrayList<T>());
    }

    CommunityFeed(List<T> items) {
        // Stores the given list itself, not a copy; later changes through either reference affect
        // both.
        this.items = items;
    }

    public CommunityFeed(CommunityFeed<T> other) {
        // Copies into a new list, but the elements themselves are shared with the source feed.
        this();
        items.addAll(other.items);
        this.totalCount = other.totalCount;
    }

    /**
     * Returns this so that additions can be chained.
     */
    public final CommunityFeed<T> addItem(T item) {
        items.add(item);
        return this;
    }

    public final int size() {
        return items.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityFeed<?> that = (CommunityFeed<?>) o;

        // Items are compared in order, so the same items in a different order are not equal.
        return totalCount == that.totalCount && items.equals(that.items);
    }

    @Override
    public int hashCode() {
        int result = items.hashCode();
        result = 31 * result + totalCount;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element with its type, so readList must be able to load those
        // classes.
        dest.writeList(this.items);
        dest.writeInt(this.totalCount);
    }

    public static final Creator<CommunityFeed> CREATOR = new Creator<CommunityFeed>() {
        @SuppressWarnings("unchecked")
        @Override
        public CommunityFeed createFromParcel(Parcel source) {
            List<Parcelable> items = new ArrayList<>();
            source.readList(items, CommunityFeed.class.getClassLoader());
            // Raw types: the element type is not checked when the feed is restored.
            CommunityFeed f = new CommunityFeed<>(items);
            f.totalCount = source.readInt();
            return f;
        }

        @Override
        public CommunityFeed[] newArray(int size) {
            return new CommunityFeed[size];
        }
    };
}
