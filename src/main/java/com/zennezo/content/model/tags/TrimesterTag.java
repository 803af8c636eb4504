package com.zennezo.content.model.tags;

import android.os.Parcel;

/**
 * Equality and hashing depend only on the trimester number.
 */
public class TrimesterTag implements Tag {

    public final int trimester;

    public TrimesterTag(int trimester) {
        this.trimester = trimester;
    }

    @Override
    public final String getLabel(TagLabels tl) {
        // The label comes entirely from TagLabels for this trimester number.
        return tl.getTrimesterLabel(trimester);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrimesterTag that = (TrimesterTag) o;

        return trimester == that.trimester;
    }

    @Override
    public int hashCode() {
        // Equal trimesters give equal hashes, which is consistent with equals.
        return trimester;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single int, read back by createFromParcel in the same position.
        dest.writeInt(this.trimester);
    }

    public static final Creator<TrimesterTag> CREATOR = new Creator<TrimesterTag>() {
        @Override
        public TrimesterTag createFromParcel(Parcel source) {
            return new TrimesterTag(source.readInt());
        }

        @Override
        public TrimesterTag[] newArray(int size) {
            return new TrimesterTag[size];
        }
    };
}
