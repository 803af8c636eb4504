package app.dailydeals

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads a Product in the order Product.writeToParcel writes it. The non-null strings must be
 * present, and a null read for one of them throws.
 */
class ProductCreator : Parcelable.Creator<Product> {
    override fun createFromParcel(parcel: Parcel): Product =
        Product(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

    override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
}
