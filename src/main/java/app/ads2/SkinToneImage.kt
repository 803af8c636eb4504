package app.ads2

import android.os.Parcel
import android.os.Parcelable
import app.parcel.TypedParcelCreator

/**
 * A data holder representing a specific skin tone.
 *
 * @property skinToneId An identifier for the skin tone.
 * @property skinToneUrl A [String] representation of a URL pointing to an image that represents this skin tone.
 */
class SkinToneImage(
    val skinToneId: String,
    val skinToneUrl: String
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkinToneImage) return false

        if (skinToneId != other.skinToneId) return false
        if (skinToneUrl != other.skinToneUrl) return false

        return true
    }

    /**
     * Mixes both fields that equals compares, so equal images always give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = skinToneId.hashCode()
        result = 31 * result + skinToneUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "SkinToneImage(skinToneId=$skinToneId, skinToneUrl=$skinToneUrl)"
    }

    override fun describeContents() = 0

    /**
     * Writes the id, then the url; the creator must read them back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(skinToneId)
        dest.writeString(skinToneUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SkinToneImage> = TypedParcelCreator<SkinToneImage>(23)
    }
}
