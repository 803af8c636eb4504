/*
 * Selection result for mode 2 that derives a status from the born children, the record flag and
 * the pregnancy child, and keeps that status in parcels, equality and hashing.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import app.media.parcel.MediaDescriptionParcelCreator;

import java.util.Objects;

public final class TrackingSelection extends ChildrenFeedingsStatus {

    public int status;

    public TrackingSelection(int mode) {
        super(mode);
    }

    public TrackingSelection(Parcel src) {
        super(src);
        // Must be read after the superclass fields to mirror the write order in writeToParcel.
        this.status = src.readInt();
    }

    public static final Parcelable.Creator<TrackingSelection> CREATOR = new MediaDescriptionParcelCreator(7);

    @Override
    public final void reset() {
        // 4/3: born children with/without records, 1: pregnancy only, 2: nothing to track.
        if (!childrenFeedings.isEmpty()) {
            // Any born child takes precedence, so a pregnancy child next to born children still
            // gives 3 or 4.
            status = hasRecords ? 4 : 3;
        } else {
            if (pregnancyChild != null) {
                status = 1;
            } else {
                status = 2;
            }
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
        TrackingSelection that = (TrackingSelection) o;
        return status == that.status;
    }

    @Override
    public final int hashCode() {
        // Includes status, which keeps hashing consistent with equals when two selections share
        // base data but differ in status.
        return Objects.hash(super.hashCode(), status);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
    }
}
