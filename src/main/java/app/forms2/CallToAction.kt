/*
 * A label and link pair that is parcelled as two strings, text then link.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator

data class CallToAction(
    val text: String,
    val link: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The shared creator must read text before link to match this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(link)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallToAction> = ParcelCreator(26)
    }
}
