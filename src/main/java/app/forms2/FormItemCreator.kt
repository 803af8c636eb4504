package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.readNullableParcelable

class FormItemCreator : Parcelable.Creator<Bounty> {
    /**
     * A nonzero Int means isPreviewOffer is true. A null id or cta read fails its non-null cast.
     */
    override fun createFromParcel(parcel: Parcel): Bounty = Bounty(
        id = parcel.readString() as String,
        rank = parcel.readInt(),
        isPreviewOffer = parcel.readInt() != 0,
        title = parcel.readString(),
        text = parcel.readString(),
        logoUrl = parcel.readString(),
        decorativeImageUrl = parcel.readString(),
        imageUrl = parcel.readString(),
        cta = parcel.readNullableParcelable(
            CallToAction::class.java.classLoader,
            CallToAction::class.java
        ) as CallToAction
    )

    override fun newArray(size: Int) = arrayOfNulls<Bounty?>(size)
}
