/*
 * Describes one consent checkbox: id, optional title, text, consent types for the checked and
 * unchecked states, required and checked flags, and a sort position. The data class supplies
 * equality over all eight properties. The hash mixes the same properties, and writeToParcel
 * flattens them for transfer.
 */
package app.consent4

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.parcel.RecapParcelCreator

data class CheckboxItem constructor(
    val id: String,
    val title: String?,
    val text: CharSequence,
    val consentTypesChecked: ArrayList<String>,
    val consentTypesNotChecked: ArrayList<String>,
    val isRequired: Boolean,
    val isChecked: Boolean,
    val sortOrder: Int
) : Parcelable {

    // Hash starts with the flags and the sort order, then the remaining properties
    override fun hashCode(): Int {
        var result = isRequired.hashCode()
        result = 31 * result + isChecked.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + id.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + text.hashCode()
        result = 31 * result + consentTypesChecked.hashCode()
        result = 31 * result + consentTypesNotChecked.hashCode()
        return result
    }

    override fun describeContents() = 0

    /**
     * The order is id, title, text, the two lists, the two flags, then sortOrder, and a reader has
     * to consume fields in that sequence. A null title is written as a null string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        TextUtils.writeToParcel(text, dest, flags)
        writeStringList(consentTypesChecked)
        writeStringList(consentTypesNotChecked)
        writeBoolean(isRequired)
        writeBoolean(isChecked)
        writeInt(sortOrder)
    }

    companion object {

        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = RecapParcelCreator<CheckboxItem>(7)
    }

}
