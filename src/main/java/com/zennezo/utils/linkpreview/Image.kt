/*
 * Defines a parcelable link-preview image with pixel sizes that default to 0 and an optional MIME
 * type and alt text. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR lets Android rebuild instances from a parcel. The Builder collects fields
 * mutably and refuses to produce an image without a URL.
 */
package com.zennezo.utils.linkpreview

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Px

data class Image(
    val url: String,
    @Px val width: Int = 0,
    @Px val height: Int = 0,
    val mimeType: String? = null,
    val altText: String? = null
) : Parcelable {
    /**
     * The read order must match writeToParcel field for field; the !! holds for parcels it
     * produced, since url is never null there.
     */
    constructor(p: Parcel) : this (
        p.readString()!!,
        p.readInt(),
        p.readInt(),
        p.readString(),
        p.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(mimeType)
        parcel.writeString(altText)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image {
                return Image(parcel)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Builder {
        var url: String? = null
        var width: Int = 0
        var height: Int = 0
        var mimeType: String? = null
        var altText: String? = null

        fun build(): Image? {
            // A missing or empty url yields null instead of an Image, so callers must handle a
            // null result.
            return if (url.isNullOrEmpty())
                null
            else
                Image(url!!, width, height, mimeType, altText)
        }
    }
}
