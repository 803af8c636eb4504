package com.zennezo.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * A result passed on in a parcel: a result code, a message, a tag and extras. writeToParcel's
 * order is the one ParcelCreator (kind 0) reads back.
 */
class ParcelableState : Parcelable {
    @JvmField var resultCode = 0
    @JvmField var message: CharSequence? = null
    @JvmField var tag: String? = null
    @JvmField var extras: Bundle? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        TextUtils.writeToParcel(message, dest, flags)
        dest.writeString(tag)
        dest.writeBundle(extras)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableState> = ParcelCreator(0)
    }
}
