/*
 * Holds a free-text question of a custom form, with label, placeholder, explanation, default
 * value, an Int input type and validation rules, and writes them to a Parcel in declaration order.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.TypedParcelableCreator

data class TextQuestion(
    override val id: String,
    override val sortOrder: Int,
    val label: String?,
    val placeholder: String?,
    val explanation: String?,
    val defaultValue: String?,
    val inputType: Int,
    override val rules: List<FieldType>,
) : CustomField {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextQuestion> = TypedParcelableCreator(26)
    }

    override val type: Int
        get() = 2

    override fun toString() =
        "Text(id=$id, sortOrder=$sortOrder, label=$label, placeholder=$placeholder, explanation=$explanation, " +
            "default=$defaultValue, inputType=$inputType, rules=$rules)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        dest.writeString(label)
        dest.writeString(placeholder)
        dest.writeString(explanation)
        dest.writeString(defaultValue)
        // inputType is written as a plain Int between the strings and the rules list, so a reader
        // must take it before the list.
        dest.writeInt(inputType)
        dest.writeList(rules)
    }

    override fun describeContents() = 0
}
