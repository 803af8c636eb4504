/*
 * Holds one checkbox question of a custom form, with its default checked state, validation rules
 * and an optional field it depends on, and flattens it into a Parcel.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.TypedParcelableCreator
import com.zennezo.utils.writeNullableParcelable

data class CheckboxQuestion(
    override val id: String,
    override val sortOrder: Int,
    val text: String,
    val isDefault: Boolean,
    override val rules: List<FieldType>,
    var dependentOn: CustomField?
) : CustomField {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckboxQuestion> = TypedParcelableCreator(24)
    }

    override val type: Int
        get() = 1

    override fun toString() =
        "Checkbox(id=$id, sortOrder=$sortOrder, text=$text, default=$isDefault, rules=$rules, dependentOn=$dependentOn)"

    /**
     * Fields go out in declaration order and must be read back in that order; the nullable
     * dependentOn comes last and is the only property that can change after construction.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        dest.writeString(text)
        dest.writeBoolean(isDefault)
        dest.writeList(rules)
        dest.writeNullableParcelable(dependentOn, flags)
    }

    override fun describeContents() = 0
}
