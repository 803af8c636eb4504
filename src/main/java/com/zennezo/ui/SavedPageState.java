/*
 * Parcelable carrier for a result code, a styled message, a tag and an extras bundle, written and
 * read in the same fixed order.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class SavedPageState implements Parcelable {
    public int resultCode;
    public CharSequence message;
    public String tag;
    public Bundle extras;

    @Override
    public int describeContents() {
        // No file descriptors are marshalled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // TextUtils keeps the message's spans, which a plain string write would lose.
        TextUtils.writeToParcel(message, dest, flags);
        dest.writeString(tag);
        dest.writeBundle(extras);
    }

    /** Reads the four values in writeToParcel's order. */
    public static final Creator<SavedPageState> CREATOR = new Creator<SavedPageState>() {
        @Override
        public SavedPageState createFromParcel(Parcel source) {
            SavedPageState state = new SavedPageState();
            state.resultCode = source.readInt();
            state.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            state.tag = source.readString();
            // The bundle is read with this class's loader so its parcelable values can be
            // instantiated.
            state.extras = source.readBundle(SavedPageState.class.getClassLoader());
            return state;
        }

        @Override
        public SavedPageState[] newArray(int size) {
            return new SavedPageState[size];
        }
    };
}
