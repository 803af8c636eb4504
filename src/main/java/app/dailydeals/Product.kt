/*
 * Deal product data passed through a Parcel. writeToParcel writes all twelve fields in declaration
 * order, and the CREATOR side must read them back in that same order and with the same types.
 */
package app.dailydeals

import android.os.Parcel
import android.os.Parcelable

data class Product(
    val productId: String,
    val name: String,
    val price: String?,
    val originalPrice: String?,
    val discount: String?,
    val url: String,
    val retailerName: String,
    val orderPosition: Int,
    val expireAtTimestamp: Long,
    val imageUrl: String?,
    val imageCredit: String?,
    val bubbleText: String?
) : Parcelable {

    /**
     * Zero means the parcel contents carry no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productId)
        dest.writeString(name)
        dest.writeString(price)
        dest.writeString(originalPrice)
        dest.writeString(discount)
        dest.writeString(url)
        dest.writeString(retailerName)
        dest.writeInt(orderPosition)
        // The countdown subtracts System.currentTimeMillis from this value, so it is handled as
        // epoch milliseconds.
        dest.writeLong(expireAtTimestamp)
        dest.writeString(imageUrl)
        dest.writeString(imageCredit)
        dest.writeString(bubbleText)
    }

    companion object {
        @JvmField
        val CREATOR = ProductCreator()
    }
}
