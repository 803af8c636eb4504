/*
 * Holds one link preview (site, title, url, optional description and optional image) and carries
 * it across a Parcel. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR sends unparcelling to that constructor. Builder gathers nullable values
 * and yields a Preview only when site, title and url are all non-empty.
 */
package com.zennezo.utils.linkpreview

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class Preview(
        val site: String,
        val title: String,
        val url: String,
        val description: String?,
        val image: Image?
) : Parcelable {
    /**
     * Reads must follow the write order below; a null in any of the first three strings throws at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readParcelable(Image::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(site)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Preview(site='$site', title='$title', url='$url', description=$description, image=$image)"
    }

    class Builder {
        var site: String? = null
        var title: String? = null
        var description: String? = null
        var url: String? = null
        var image: Image? = null

        fun build(): Preview? {
            val url = this.url
            var site = this.site
            // If the site is blank, it is taken from the url's authority and stored back into the
            // builder, so a url with authority host:8080 gives the site host:8080.
            if (site.isNullOrEmpty() && !url.isNullOrEmpty()) {
                site = Uri.parse(url).authority
                this.site = site
            }
            val title = this.title
            val image = this.image
            // Missing required values make build return null instead of throwing.
            return if (site.isNullOrEmpty() || title.isNullOrEmpty() || url.isNullOrEmpty()) {
                null
            } else Preview(site!!, title!!, url!!, description, image)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Preview> {
            override fun createFromParcel(parcel: Parcel): Preview {
                return Preview(parcel)
            }

            override fun newArray(size: Int): Array<Preview?> {
                return arrayOfNulls(size)
            }
        }
    }
}
