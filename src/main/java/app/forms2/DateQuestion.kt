/*
 * Holds a date question of a custom form: id, position, optional label and explanation, and its
 * validation rules, written to a Parcel in declaration order.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator

data class DateQuestion(
    override val id: String,
    override val sortOrder: Int,
    val label: String?,
    val explanation: String?,
    override val rules: List<FieldType>
) : CustomField {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DateQuestion> = ParcelCreator(24)
    }

    /**
     * Each question class returns a fixed type code: checkbox 1, text 2, dropdown 3, date 4.
     */
    override val type: Int
        get() = 4

    override fun toString() =
        "Date(id=$id, sortOrder=$sortOrder, label=$label, explanation=$explanation, rules=$rules)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        dest.writeString(label)
        dest.writeString(explanation)
        dest.writeList(rules)
    }

    override fun describeContents() = 0
}
