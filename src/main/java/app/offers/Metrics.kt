/*
 * Records what a user did with a single offer: visibility, opt-in, link taps, data entry, and
 * optional scroll depth, view time and hide or opt-out taps. Equality and hashing cover all nine
 * fields. writeToParcel serializes the fields in declaration order, so the parcel reader must
 * consume them in that same order.
 */
package app.offers

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

/**
 * The Boolean flags with non-null defaults are vars so callers can set them as events happen,
 * while the nullable fields are vals fixed at construction.
 */
class Metrics(

    var visible: Boolean = false,
    var optIn: Boolean = false,
    val hideTapped: Boolean? = null,
    var termsLinkTapped: Boolean = false,
    var privacyLinkTapped: Boolean = false,
    var clientDataEntered: Boolean = false,
    val scrollDepthInView: Int? = null,
    val timeSpentInView: Int? = null,
    val optoutLinkTapped: Boolean? = null

) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Metrics) {
            return false
        }

        if (visible != other.visible) return false
        if (optIn != other.optIn) return false
        if (hideTapped != other.hideTapped) return false
        if (termsLinkTapped != other.termsLinkTapped) return false
        if (privacyLinkTapped != other.privacyLinkTapped) return false
        if (clientDataEntered != other.clientDataEntered) return false
        if (scrollDepthInView != other.scrollDepthInView) return false
        if (timeSpentInView != other.timeSpentInView) return false
        if (optoutLinkTapped != other.optoutLinkTapped) return false

        return true
    }

    override fun hashCode(): Int {
        var result = visible.hashCode()
        result = 31 * result + optIn.hashCode()
        // A null field contributes 0, which matches equals treating two nulls as equal.
        result = 31 * result + (hideTapped?.hashCode() ?: 0)
        result = 31 * result + termsLinkTapped.hashCode()
        result = 31 * result + privacyLinkTapped.hashCode()
        result = 31 * result + clientDataEntered.hashCode()
        result = 31 * result + (scrollDepthInView?.hashCode() ?: 0)
        result = 31 * result + (timeSpentInView?.hashCode() ?: 0)
        result = 31 * result + (optoutLinkTapped?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Metrics(visible=$visible, optIn=$optIn, hideTapped=$hideTapped, termsLinkTapped=$termsLinkTapped, privacyLinkTapped=$privacyLinkTapped, clientDataEntered=$clientDataEntered, scrollDepthInView=$scrollDepthInView, timeSpentInView=$timeSpentInView, optoutLinkTapped=$optoutLinkTapped)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBoolean(visible)
        dest.writeBoolean(optIn)
        // Nullable Booleans go through writeNullableBoolean, while the nullable Ints below are
        // written with a sentinel value instead.
        ParcelWebUriUtils.writeNullableBoolean(dest, hideTapped)
        dest.writeBoolean(termsLinkTapped)
        dest.writeBoolean(privacyLinkTapped)
        dest.writeBoolean(clientDataEntered)
        // A null Int is written as Int.MIN_VALUE, so the reading side must turn that value back
        // into null. For example, scrollDepthInView = null writes Int.MIN_VALUE and 40 writes 40.
        dest.writeInt(scrollDepthInView ?: Int.MIN_VALUE)
        dest.writeInt(timeSpentInView ?: Int.MIN_VALUE)
        ParcelWebUriUtils.writeNullableBoolean(dest, optoutLinkTapped)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Metrics> = FieldStateCreator(4) as Parcelable.Creator<Metrics>

    }
}
