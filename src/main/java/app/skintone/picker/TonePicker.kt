/*
 * Parcels a default tone id together with its list of SkinToneItem entries, for the CREATOR to
 * rebuild.
 */
package app.skintone.picker

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelCreator

data class TonePicker(
    val defaultToneId: String,
    val tones: ArrayList<SkinToneItem>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(defaultToneId)
        // Each item is written through its own `writeToParcel`, after the default id.
        parcel.writeTypedList(tones)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TonePicker> = ParcelCreator(2)
    }
}
