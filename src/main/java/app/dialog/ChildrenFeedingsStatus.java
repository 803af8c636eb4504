/*
 * Holds per-child feeding state for one screen as a Parcelable: a TreeMap from Child to
 * FeedingTypeLiquid, an optional pregnancy child, a hasRecords flag and the screen type.
 * Subclasses supply reset. The parcel constructor reads the fields in the order writeToParcel
 * writes them: map, nullable child, flag, then screen type. equals and hashCode both cover all
 * four fields.
 */
package app.dialog;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import app.ads2.Child;
import app.forms.SwitchComparator;
import com.zennezo.ui.feeding.FeedingTypeLiquid;
import com.zennezo.utils.ParcelWebUriUtils;
import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import compat.ParcelApi34;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public abstract class ChildrenFeedingsStatus implements Parcelable {
    /**
     * One comparator shared by every instance, so maps built directly and maps read from a parcel
     * order their keys the same way. A TreeMap decides which Child keys count as the same through
     * this comparator, not through equals.
     */
    public static final SwitchComparator ORDER_COMPARATOR = new SwitchComparator(13);
    public final TreeMap childrenFeedings;
    public boolean hasRecords;
    public final int screenType;
    public Child pregnancyChild;

    public ChildrenFeedingsStatus(int i) {
        this.screenType = i;
        this.childrenFeedings = new TreeMap<>(ORDER_COMPARATOR);
        this.hasRecords = false;
        this.pregnancyChild = null;
    }

    /**
     * Reads must follow the write order in writeToParcel exactly, or later fields get the wrong
     * bytes.
     */
    public ChildrenFeedingsStatus(Parcel parcel) {
        this.childrenFeedings = new TreeMap<>(ORDER_COMPARATOR);
        ClassLoader classLoader = Child.class.getClassLoader();
        // From API 34 the typed readMap is used, with the key and value classes given. Older
        // versions fall back to the untyped readMap with the Child class loader.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelApi34.readMap(parcel, this.childrenFeedings, classLoader, Child.class, FeedingTypeLiquid.class);
        } else {
            parcel.readMap(this.childrenFeedings, classLoader);
        }
        this.pregnancyChild = ParcelWebUriUtils.readNullableParcelable(parcel, Child.class.getClassLoader(), Child.class);
        // writeBoolean stores the flag as an int, so any nonzero value read back means true.
        this.hasRecords = parcel.readInt() != 0;
        this.screenType = parcel.readInt();
    }

    public abstract void reset();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Returns the smallest child by ORDER_COMPARATOR with its feeding type. It throws
     * NoSuchElementException when the map is empty, so callers must check first.
     */
    public final Pair getFirstEntry() {
        Map.Entry entry = (Map.Entry) this.childrenFeedings.entrySet().iterator().next();
        return new Pair<>((Child) entry.getKey(), (FeedingTypeLiquid) entry.getValue());
    }

    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else if(!(object instanceof ChildrenFeedingsStatus)) {
            return false;
        } else {
            ChildrenFeedingsStatus childrenFeedingsStatus = (ChildrenFeedingsStatus) object;
            if(this.hasRecords != childrenFeedingsStatus.hasRecords || this.screenType != childrenFeedingsStatus.screenType || !this.childrenFeedings.equals(childrenFeedingsStatus.childrenFeedings) || !Objects.equals(this.pregnancyChild, childrenFeedingsStatus.pregnancyChild)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        Child r1 = this.pregnancyChild;
        Boolean r2 = this.hasRecords;
        Integer r3 = this.screenType;
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(new Object[]{this.childrenFeedings, r1, r2, r3});
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ChildrenFeedingsStatus{mChildrenFeedings=");
        sb.append(this.childrenFeedings);
        sb.append(", mPregnancyChild=");
        sb.append(this.pregnancyChild);
        sb.append(", mHasRecords=");
        sb.append(this.hasRecords);
        sb.append(", mScreenType=");
        return b_2.n(sb, this.screenType, '}');
    }

    /**
     * The write order here is the contract the Parcel constructor depends on.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(this.childrenFeedings);
        ParcelWebUriUtils.writeNullableParcelable(parcel, this.pregnancyChild, i);
        parcel.writeBoolean(this.hasRecords);
        parcel.writeInt(this.screenType);
    }
}
