/*
 * Selection result for mode 1 that reduces the collected children and the record flag to one
 * integer status, and keeps that status in parcels, equality and hashing.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import app.media.parcel.MediaParcelCreator;

import java.util.Objects;

public final class ChildSelection extends ChildrenFeedingsStatus {

    public int status;

    public ChildSelection(int mode) {
        super(mode);
    }

    public ChildSelection(Parcel src) {
        super(src);
        // Read after the superclass fields, matching the order in which writeToParcel writes them.
        this.status = src.readInt();
    }

    public static final Parcelable.Creator<ChildSelection> CREATOR = new MediaParcelCreator(8);

    @Override
    public final void reset() {
        int childCount = childrenFeedings.size();
        if (childCount == 1 && hasRecords) {
            status = 1;
        } else if (childCount > 1 && hasRecords) {
            status = 3;
        } else {
            status = 2;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ChildSelection that = (ChildSelection) o;
        return status == that.status;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), status);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
    }
}
