/*
 * Page range with a start, an end and two flags, complete and pending. It compares by value and
 * can be written to a parcel. Load actions compare start against a loaded page's number.
 */
package com.zennezo.ui.fragment.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.feeding.ParcelCreator;

import java.util.Objects;

public final class MessageRange implements Parcelable {

    public static final Parcelable.Creator<MessageRange> CREATOR = new ParcelCreator(11);

    /**
     * The bounds are final; only the two flags can change after construction.
     */
    public final int start;
    public final int end;

    public boolean complete;

    public boolean pending;

    public MessageRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public MessageRange(@NonNull Parcel in) {
        this.start = in.readInt();
        this.end = in.readInt();
        // Read in write order: start, end, then complete as an int where nonzero means true.
        // pending is not in the parcel and reads back as false.
        this.complete = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean r = this == o;
        if (!r) {
            r = o != null && MessageRange.class == o.getClass();
            if (r) {
                MessageRange other = (MessageRange) o;
                // Equality and hash both cover all four fields, so flipping a flag changes the
                // hash. A range kept in a hashed collection must keep its flags fixed.
                r = this.start == other.start
                        && this.end == other.end
                        && this.complete == other.complete
                        && this.pending == other.pending;
            }
        }
        return r;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.start, this.end, this.complete, this.pending);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.start);
        dest.writeInt(this.end);
        dest.writeBoolean(this.complete);
    }
}
