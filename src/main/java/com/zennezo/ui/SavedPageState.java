package com.zennezo.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Parcelable holder of a result code, message, tag and extras.
 */
public final class SavedPageState implements Parcelable {
    public int resultCode;
    public CharSequence message;
    public String tag;
    public Bundle extras;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel format. The reader must take resultCode, message, tag and
        // extras in this same order.
        dest.writeInt(resultCode);
        TextUtils.writeToParcel(message, dest, flags);
        dest.writeString(tag);
        dest.writeBundle(extras);
    }

    public static final Creator<SavedPageState> CREATOR = new v_2(0);
}
