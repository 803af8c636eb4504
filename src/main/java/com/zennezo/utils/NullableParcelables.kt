package com.zennezo.utils

import android.os.Parcel
import android.os.Parcelable

/**
 * Writes 0 for null, else 1 and then the value, as ParcelWebUriUtils.readNullableParcelable
 * reads it back.
 */
fun Parcel.writeNullableParcelable(value: Parcelable?, flags: Int) {
    if (value == null) {
        writeInt(0)
    } else {
        writeInt(1)
        writeParcelable(value, flags)
    }
}
