/*
 * A generic page of Parcelable items with a page number and a completion flag, which
 * CommunityMessageFeed extends. The list reference is final, but its contents change through add
 * and clear. getList exposes the live list, while asList returns a copy. Parceling writes the
 * list, then the page, then the flag, and reading follows that order.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedPage<T extends Parcelable> implements Parcelable {

    /**
     * A raw-typed creator that always builds a plain FeedPage; a subclass must declare its own
     * CREATOR to be unparceled as itself.
     */
    public static final Creator<FeedPage> CREATOR = new Creator<FeedPage>() {
        @Override
        public FeedPage createFromParcel(Parcel in) {
            return new FeedPage(in);
        }

        @Override
        public FeedPage[] newArray(int size) {
            return new FeedPage[size];
        }
    };

    /**
     * The list handed to the constructor is stored as is, not copied, so later changes the caller
     * makes to it show up in this page.
     */
    public final List<T> list;
    public int page;
    public boolean complete;

    public FeedPage() {
        // Starts with a new mutable ArrayList, which add and clear rely on.
        this(new ArrayList<>());
    }

    public FeedPage(@NonNull List<T> list) {
        this.list = list;
    }

    /**
     * Copy constructor that puts the other page's elements into a new list. The element objects
     * themselves are shared, not duplicated.
     */
    public FeedPage(@NonNull FeedPage<T> feedPage) {
        this();

        list.addAll(feedPage.list);
        page = feedPage.page;
        complete = feedPage.complete;
    }

    @SuppressWarnings("unchecked")
    public FeedPage(Parcel in) {
        this();

        // Fills the list created by this(), using FeedPage's class loader to resolve each
        // element's class.
        in.readList(list, FeedPage.class.getClassLoader());
        page = in.readInt();
        complete = ParcelCompat.readBoolean(in);
    }

    /**
     * Collections.emptyList is immutable, so calling add or clear on the returned page throws
     * UnsupportedOperationException.
     */
    public static <T extends Parcelable> FeedPage<T> empty() {
        return new FeedPage<>(Collections.emptyList());
    }

    public FeedPage<T> add(@NonNull T item) {
        list.add(item);
        return this;
    }

    @NonNull
    @SuppressWarnings("WeakerAccess")
    public List<T> asList() {
        // Returns a new ArrayList, so changes to the result leave the page unchanged.
        return new ArrayList<>(list);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException when position is negative or not less than size().
     */
    public T get(int position) {
        return list.get(position);
    }

    public List<T> getList() {
        return this.list;
    }

    public int getPage() {
        return page;
    }

    public boolean isComplete() {
        return complete;
    }

    public FeedPage<T> setComplete(boolean complete) {
        this.complete = complete;
        return this;
    }

    public FeedPage<T> setPage(int page) {
        this.page = page;
        return this;
    }

    public int size() {
        return list.size();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // writeList records each element together with its type. The order list, page, complete
        // must match the Parcel constructor.
        out.writeList(list);
        out.writeInt(page);
        ParcelCompat.writeBoolean(out, complete);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a plain FeedPage never equals a subclass instance, even when
        // their items, page and flag match.
        if (o == null || getClass() != o.getClass()) return false;

        FeedPage feedPage = (FeedPage) o;

        if (page != feedPage.page) return false;
        if (complete != feedPage.complete) return false;
        return list.equals(feedPage.list);

    }

    @Override
    public int hashCode() {
        // Combines the list, page and flag in the same order that equals checks them.
        int result = list.hashCode();
        result = 31 * result + page;
        result = 31 * result + (complete ? 1 : 0);
        return result;
    }
}
