/*
 * Holds one consent button: an id, its possibly styled text and a list of consent type strings. It
 * compares by value and can be written to a Parcel for passing between components.
 */
package app.consent4

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.parcel.TypedParcelCreator

class ButtonItem(
    val id: String,
    val text: CharSequence,
    val consentTypes: ArrayList<String>
) : Parcelable {

    /**
     * Equality needs the exact same runtime class, so a subclass instance never equals a
     * ButtonItem.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as ButtonItem

        if (id != other.id) return false
        if (text != other.text) return false
        if (consentTypes != other.consentTypes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + consentTypes.hashCode()
        return result
    }

    override fun toString(): String {
        return "ButtonItem(id=$id, text=$text, consentTypes=$consentTypes)"
    }

    override fun describeContents() = 0

    /**
     * Fields go out as id, text, then list, and reading them back has to follow the same order.
     * TextUtils writes the text with its spans.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        TextUtils.writeToParcel(text, dest, flags)
        dest.writeStringList(consentTypes)
    }

    companion object {

        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = TypedParcelCreator<ButtonItem>(6)
    }

}
