/*
 * Groups the checkboxes, the submit button and the optional legal text of one consent form, and
 * writes them to a Parcel in that order.
 */
package app.consent4

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.parcel.TypedParcelCreator
import com.zennezo.utils.ParcelWebUriUtils

data class ConsentConfig(
    val checkboxes: ArrayList<CheckboxItem>,
    val submitButton: ButtonItem,
    val legalText: CharSequence?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Each checkbox is written through its own writeToParcel. legalText may be null.
            writeTypedList(checkboxes)
            ParcelWebUriUtils.writeTypedObject(this, submitButton, flags)
            TextUtils.writeToParcel(legalText, dest, flags)
        }
    }

    companion object {

        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = TypedParcelCreator<ConsentConfig>(7)
    }

}
