/*
 * Holds a dropdown question whose choices are ChoiceOption items, together with its validation
 * rules, and writes both lists to a Parcel after the scalar fields.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.TypedParcelableCreator

data class DropdownQuestion(
    override val id: String,
    override val sortOrder: Int,
    val label: String?,
    val options: List<ChoiceOption>,
    override val rules: List<FieldType>,
) : CustomField {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DropdownQuestion> = TypedParcelableCreator(25)
    }

    override val type: Int
        get() = 3

    override fun toString() =
        "Dropdown(id=$id, sortOrder=$sortOrder, label=$label, options=$options, rules=$rules)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        dest.writeString(label)
        // writeList stores a length and then each element along with its class, so options and
        // rules each carry their own ChoiceOption or rule type.
        dest.writeList(options)
        dest.writeList(rules)
    }

    override fun describeContents() = 0
}
