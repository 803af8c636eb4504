/*
 * Holds a page's state: an id and title, lead and trail sections, a list of week items, two
 * content groups, five link and label strings, and content entries keyed by int id. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with the sparse array
 * last, as a size followed by key and entry pairs. The copy constructor gives the copy its own
 * entries list but shares every other object, including the same itemsById instance. equals and
 * hashCode ignore tag, label, link, note and url.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.zennezo.utils.ParcelWebUriUtils;
import app.parcel.RecapParcelCreator;

import java.util.ArrayList;
import java.util.Objects;

public final class PageState implements Parcelable {
    public static final Creator<PageState> CREATOR = new RecapParcelCreator(20);

    public int id;
    public String title;
    public AdSection leadItem;

    public final ArrayList<WeekItem> entries;

    public AdSection trailItem;
    public ContentGroup primarySection;
    public ContentGroup secondarySection;

    /**
     * Starts empty rather than null; the parcel constructor also replaces a null array with an
     * empty one.
     */
    public SparseArray<ContentEntry> itemsById = new SparseArray<>(0);

    public String tag;
    public String label;
    public String link;
    public String note;
    /** The recommended products' link ("RecommendedProducts" Url). */
    public String url;

    public PageState() {
        this.entries = new ArrayList<>();
    }

    public PageState(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.leadItem = ParcelWebUriUtils.readParcelable(in, AdSection.class.getClassLoader(), AdSection.class);
        this.entries = new ArrayList<>();
        in.readTypedList(this.entries, WeekItem.CREATOR);
        this.trailItem = ParcelWebUriUtils.readParcelable(in, AdSection.class.getClassLoader(), AdSection.class);
        this.primarySection = ParcelWebUriUtils.readParcelable(in, ContentGroup.class.getClassLoader(), ContentGroup.class);
        this.secondarySection = ParcelWebUriUtils.readParcelable(in, ContentGroup.class.getClassLoader(), ContentGroup.class);
        this.tag = in.readString();
        this.label = in.readString();
        this.link = in.readString();
        this.note = in.readString();
        this.url = in.readString();
        {
            // a size of -1 marks a null array
            int size = in.readInt();
            // Example: a written size of 3 gives a three-slot array filled by three key and entry
            // reads, while -1 skips the loop entirely.
            SparseArray<ContentEntry> sparseArray = (size == -1) ?
                    null :
                    new SparseArray<>(size);
            if (sparseArray != null) {
                for (int i = 0; i < size; ++i) {
                    int key = in.readInt();
                    ContentEntry value = ParcelWebUriUtils.readParcelable(in, ContentEntry.class.getClassLoader(), ContentEntry.class);
                    // append suits keys that arrive in ascending order, which is how writeToParcel
                    // emits them through keyAt.
                    sparseArray.append(key, value);
                }
            }
            // A page written with a null itemsById therefore reads back with an empty one, which
            // equals treats as different from null.
            this.itemsById = (sparseArray == null) ? new SparseArray<ContentEntry>(0) : sparseArray;
        }
    }

    public PageState(PageState src) {
        this.id = src.id;

        this.title = src.title;
        this.leadItem = src.leadItem;

        // A new list holding the same elements, so adding or removing entries on the copy leaves
        // src unchanged, but the elements themselves are shared.
        this.entries = new ArrayList<>();
        this.entries.clear();
        this.entries.addAll(src.entries);

        this.trailItem = src.trailItem;

        this.primarySection = src.primarySection;
        this.secondarySection = src.secondarySection;

        this.tag = src.tag;
        this.label = src.label;
        this.link = src.link;
        this.note = src.note;
        this.url = src.url;
        // Shares the same SparseArray, so putting an entry into either page's itemsById shows in
        // both pages.
        this.itemsById = src.itemsById;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageState pageState = (PageState) o;
        return id == pageState.id &&
                Objects.equals(title, pageState.title) &&
                Objects.equals(leadItem, pageState.leadItem) &&
                Objects.equals(entries, pageState.entries) &&
                Objects.equals(trailItem, pageState.trailItem) &&
                Objects.equals(primarySection, pageState.primarySection) &&
                Objects.equals(secondarySection, pageState.secondarySection) &&
                sparseArraysEqual(itemsById, pageState.itemsById);
    }

    // Compares keys and values position by position.
    private static boolean sparseArraysEqual(SparseArray<ContentEntry> first, SparseArray<ContentEntry> second) {
        if (first == second) return true;
        if (first == null || second == null) return false;
        int size = first.size();
        if (size != second.size()) return false;
        // SparseArray keeps its keys sorted, so a match position by position is the same as a
        // match key by key.
        for (int i = 0; i < size; ++i) {
            if (first.keyAt(i) != second.keyAt(i) || !Objects.equals(first.valueAt(i), second.valueAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // h stays 0 for a null array and starts at 1 for a non-null one, so null and empty hash
        // differently, as equals requires. Each step folds the running h into the next
        // Objects.hash and adds the result; for an empty array the loop never runs and h stays 1.
        int h = 0;
        if (itemsById != null) {
            h = 1;
            for (int i = 0, size = itemsById.size(); i < size; ++i) {
                int k = itemsById.keyAt(i);
                Object o = itemsById.valueAt(i);
                h += Objects.hash(h, k, o);
            }
        }
        return Objects.hash(id, title, leadItem, entries, trailItem, primarySection, secondarySection, h);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        ParcelWebUriUtils.writeParcelable(dest, this.leadItem, flags);
        dest.writeTypedList(this.entries);
        ParcelWebUriUtils.writeParcelable(dest, this.trailItem, flags);
        ParcelWebUriUtils.writeParcelable(dest, this.primarySection, flags);
        ParcelWebUriUtils.writeParcelable(dest, this.secondarySection, flags);

        dest.writeString(this.tag);
        dest.writeString(this.label);
        dest.writeString(this.link);
        dest.writeString(this.note);
        dest.writeString(this.url);

        final SparseArray<ContentEntry> sparseArray = itemsById;
        // -1 marks null; otherwise the size drives a loop that writes each key followed by its
        // entry.
        int size = (sparseArray == null) ? -1 : sparseArray.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            dest.writeInt(sparseArray.keyAt(i));
            ParcelWebUriUtils.writeParcelable(dest, sparseArray.valueAt(i), flags);
        }
    }
}
