/*
 * Pairs an id with an optional list of string values, parcelled as a string and then a string
 * list.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator

data class Selection2(val id: String, val values: List<String>?) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * writeStringList writes -1 for a null list, which keeps null values distinct from an empty
     * list on the wire.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeStringList(values)
    }

    // Equal only to instances of exactly this class
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Selection2
        if (id != other.id) return false
        if (values != other.values) return false
        return true
    }

    /**
     * A null values list adds 0, so when values is null the hash is 31 * id.hashCode().
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (values?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints the name Selection, so an id q1 with the single value x prints as Selection(id=q1,
     * values=[x]).
     */
    override fun toString(): String = "Selection(id=$id, values=$values)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Selection2> = ParcelCreator(28)
    }
}
