/*
 * Holds each child mapped to its feeding type, kept in CHILD_ORDER by a TreeMap, together with an
 * optional pregnancy child, a has-records flag and a screen type. Callers fill it with
 * addChildWithType and the setters, and concrete subclasses supply calculateActionTypes. It is
 * passed around as a Parcelable, written by writeToParcel and rebuilt by the Parcel constructor,
 * which must read the fields in exactly the order they are written.
 */
package com.zennezo.ui.feeding.promo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.Child;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.ui.feeding.FeedingTypeWithInput;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public abstract class ChildrenFeedingsStatus implements Parcelable {

    public static final int SCREEN_UNKNOWN = 0;
    public static final int SCREEN_TOOLS = 1;
    public static final int SCREEN_PROMO = 2;

    /**
     * Children without a reported birth sort first; within each group, later birthdays come first,
     * and children with the same birthday, such as twins, follow their local ids.
     */
    public final static Comparator<? super Child> CHILD_ORDER = (l, r) -> {
        boolean leftIsBirth = l.isReportedBirth();
        boolean rightIsBirth = r.isReportedBirth();
        if (!leftIsBirth && rightIsBirth) {
            return -1;
        } else if (leftIsBirth && !rightIsBirth) {
            return 1;
        }
        // Example: birthdays 200 and 100 put the left child first (-1); equal birthdays fall
        // through to the local ids.
        long birthD = l.getBirthday();
        long duedD = r.getBirthday();
        if (birthD < duedD) {
            return 1;
        } else if (birthD > duedD) {
            return -1;
        }
        // TreeMap treats a 0 result as the same key, so two children with equal birth status,
        // birthday and local id share one entry and a later put replaces its value.
        return Long.compare(l.getLocalId(), r.getLocalId());
    };

    /**
     * One of the Screen values; it takes part in equality and is written last to the parcel.
     */
    public final int screenType;

    @IntDef({SCREEN_UNKNOWN, SCREEN_TOOLS, SCREEN_PROMO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Screen {}

    /**
     * Values may be null, since addChildWithType accepts a null type; keys iterate in CHILD_ORDER.
     */
    @NonNull
    public final Map<Child, FeedingTypeWithInput> mChildrenFeedings;

    public boolean mHasRecords;
    @Nullable
    public Child mPregnancyChild;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChildrenFeedingsStatus)) {
            return false;
        }
        ChildrenFeedingsStatus that = (ChildrenFeedingsStatus) o;
        // Compares the same four fields that hashCode combines, which keeps the two consistent.
        return mHasRecords == that.mHasRecords &&
                screenType == that.screenType &&
                mChildrenFeedings.equals(that.mChildrenFeedings) &&
                Objects.equals(mPregnancyChild, that.mPregnancyChild);
    }

    @Nullable
    public Pair<Child, FeedingTypeWithInput> getFirstRecord() {
        // Requires at least one child, because next() on an empty map's iterator throws
        // NoSuchElementException; otherwise returns the child CHILD_ORDER ranks first.
        Map.Entry<Child, FeedingTypeWithInput> e = mChildrenFeedings.entrySet().iterator().next();
        return new Pair<>(e.getKey(), e.getValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the constructor knows how many key and value pairs to read;
        // writeValue also accepts a null feeding type.
        dest.writeInt(mChildrenFeedings.size());
        for (Map.Entry<Child, FeedingTypeWithInput> e : mChildrenFeedings.entrySet()) {
            dest.writeParcelable(e.getKey(), flags);
            dest.writeValue(e.getValue());
        }
        dest.writeParcelable(mPregnancyChild, flags);
        ParcelCompat.writeBoolean(dest, mHasRecords);
        dest.writeInt(screenType);
    }

    public ChildrenFeedingsStatus(Parcel source) {
        int size = source.readInt();
        // Only entries are parcelled, so a new TreeMap with CHILD_ORDER is needed to restore the
        // writer's ordering.
        mChildrenFeedings = new TreeMap<>(CHILD_ORDER);
        for (int i = 0; i < size; ++i) {
            // Each value is read with Activity's class loader, which must be able to load the
            // class of the stored feeding type.
            mChildrenFeedings.put(
                    (Child) source.readParcelable(Child.class.getClassLoader()),
                    (FeedingTypeWithInput) source.readValue(Activity.class.getClassLoader()));
        }
        mPregnancyChild = source.readParcelable(Child.class.getClassLoader());
        mHasRecords = ParcelCompat.readBoolean(source);
        screenType = source.readInt();
    }

    public ChildrenFeedingsStatus(@Screen int screenType) {
        this.screenType = screenType;
        mChildrenFeedings = new TreeMap<>(CHILD_ORDER);
        mHasRecords = false;
        mPregnancyChild = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void addChildWithType(@NonNull Child child, @Nullable FeedingTypeWithInput type) {
        mChildrenFeedings.put(child, type);
    }

    @NonNull
    public ArrayList<Child> getChildren() {
        // Returns a copy in CHILD_ORDER; changing the list leaves the map untouched.
        return new ArrayList<>(mChildrenFeedings.keySet());
    }

    @Nullable
    public FeedingTypeWithInput getFeedingTypeWithInput(@NonNull Child child) {
        return mChildrenFeedings.get(child);
    }

    @Nullable
    public Child getPregnancyChild() {
        return mPregnancyChild;
    }

    public boolean hasRecords() {
        return mHasRecords;
    }

    public abstract void calculateActionTypes();

    @Override
    public int hashCode() {
        return Objects.hash(mChildrenFeedings, mPregnancyChild, mHasRecords, screenType);
    }

    public void setHasRecords(boolean hasRecords) {
        mHasRecords = hasRecords;
    }

    public void setPregnancyChild(@Nullable Child pregnancyChild) {
        mPregnancyChild = pregnancyChild;
    }

    @Override
    public String toString() {
        return "ChildrenFeedingsStatus{" +
                "mChildrenFeedings=" + mChildrenFeedings +
                ", mPregnancyChild=" + mPregnancyChild +
                ", mHasRecords=" + mHasRecords +
                ", mScreenType=" + screenType +
                '}';
    }
}
