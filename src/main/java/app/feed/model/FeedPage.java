/*
 * Holds one numbered page of feed items, all expected to be of itemClass, plus a flag saying
 * whether more pages follow. Parcelling writes the item class name first, so the Parcel
 * constructor can load that class before reading the item list with it. Subclasses such as
 * PageWithPayload append their own fields after these.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.Objects;

import app.log.CrashLog;
import content.articles.ParcelableFactory;

/**
 * Feed page.
 */
public class FeedPage implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FeedPage> CREATOR = new ParcelableFactory(13);

    @NonNull
    public final Class itemClass;
    /**
     * Raw list of Parcelable items; addItem appends to it and getItem casts entries back to
     * Parcelable.
     */
    public final ArrayList items;
    public int pageNumber;
    public boolean hasMore;

    public FeedPage(@NonNull Class itemClass) {
        this.itemClass = Objects.requireNonNull(itemClass);
        this.items = new ArrayList();
    }

    public FeedPage(Parcel parcel) throws ClassNotFoundException {
        // The class must be known before the list is read, so the static helper runs inside this()
        // ahead of everything else. A null result from it fails the requireNonNull check in the
        // other constructor with a NullPointerException.
        this(readItemClass(parcel));

        ParcelWebUriUtils.readParcelableListInto(parcel,
                items,
                FeedPage.class.getClassLoader(),
                itemClass);
        pageNumber = parcel.readInt();
        hasMore = parcel.readInt() != 0;
    }

    /**
     * Reads the item class name from the parcel; logs and returns null if the class cannot be loaded.
     */
    private static Class readItemClass(Parcel parcel) {
        ClassLoader classLoader = FeedPage.class.getClassLoader();
        Class clazz;
        String className = parcel.readString();
        try {
            clazz = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException ex) {
            CrashLog.logError("FeedPage",
                    "Unable to read class: " + className);
            clazz = null;
        }
        return clazz;
    }

    public final void addItem(Parcelable item) {
        this.items.add(item);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @NonNull
    public final ArrayList getItems() {
        // Returns a shallow copy, so callers can't change this page's list through the result.
        return new ArrayList(this.items);
    }

    public final Parcelable getItem(int index) {
        return (Parcelable) items.get(index);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedPage feedPage = (FeedPage) o;
        return pageNumber == feedPage.pageNumber &&
                hasMore == feedPage.hasMore &&
                items.equals(feedPage.items) &&
                itemClass.equals(feedPage.itemClass);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(items, itemClass, pageNumber, hasMore);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Class name first: readItemClass expects it at the head of the parcel.
        dest.writeString(itemClass.getName());
        dest.writeList(items);
        dest.writeInt(pageNumber);
        dest.writeBoolean(hasMore);
    }
}
