/*
 * Holds the skin tones offered for choice and the id of the one chosen by default. Two pickers are
 * compared by both fields. It is parcelled as a typed list of SkinTonesItem followed by the
 * default id.
 */
package com.zennezo.content.model.skintone;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class TonePicker implements Parcelable {
    @NonNull
    public String defaultToneId;
    @NonNull
    public List<SkinTonesItem> tones;

    public String getDefaultToneId() {
        return defaultToneId;
    }

    public List<SkinTonesItem> getTones() {
        return tones;
    }

    public void setDefaultToneId(@NonNull String defaultToneId) {
        this.defaultToneId = defaultToneId;
    }

    public void setTones(@NonNull List<SkinTonesItem> tones) {
        this.tones = tones;
    }

    public TonePicker() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using instanceof lets a subclass instance compare equal to a TonePicker that has the
        // same tones and default id.
        if (!(o instanceof TonePicker)) {
            return false;
        }
        TonePicker that = (TonePicker) o;
        // List equality compares the tones one by one, in order, using each item's equals.
        // SkinTonesItem does not override equals, so items match only when they are the same
        // object.
        return Objects.equals(getTones(), that.getTones()) && Objects.equals(getDefaultToneId(), that.getDefaultToneId());
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals uses. Objects.equals and Objects.hash both accept
        // the null fields left by the no-argument constructor.
        return Objects.hash(getTones(), getDefaultToneId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList is paired with createTypedArrayList in the Parcel constructor, and the
        // list must come before the default id on both sides.
        dest.writeTypedList(this.tones);
        dest.writeString(this.defaultToneId);
    }

    public TonePicker(Parcel in) {
        // Each element is rebuilt through SkinTonesItem.CREATOR.
        this.tones = in.createTypedArrayList(SkinTonesItem.CREATOR);
        this.defaultToneId = in.readString();
    }

    public static final Parcelable.Creator<TonePicker> CREATOR = new Parcelable.Creator<TonePicker>() {
        @Override
        public TonePicker createFromParcel(Parcel source) {
            return new TonePicker(source);
        }

        @Override
        public TonePicker[] newArray(int size) {
            return new TonePicker[size];
        }
    };
}
