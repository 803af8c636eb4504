/*
 * Holds per-adapter UI state that can be parceled: an insertion-ordered map of string keys to
 * booleans plus an optional CustomFieldsState. Equality compares both parts. writeToParcel writes
 * the map before the nullable content state, and any reader of the parcel must follow that order.
 */
package app.offers

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils
import app.offers.CustomFieldsState
import java.util.LinkedHashMap

internal class AdapterState() : Parcelable {

    /**
     * Insertion order is kept, so writeBooleanMap sees keys in the order they were first added.
     */
    val entries = LinkedHashMap<String, Boolean>()

    var contentState: CustomFieldsState? = null

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != javaClass) {
            return false
        }
        val other = other as AdapterState
        return entries == other.entries &&
                contentState == other.contentState
    }

    override fun hashCode(): Int {
        var result = entries.hashCode()
        result = 31 * result + (contentState?.states.hashCode())
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeBooleanMap(dest, entries)
        ParcelWebUriUtils.writeNullableParcelable(dest, contentState, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdapterState> = FieldStateCreator(2) as Parcelable.Creator<AdapterState>
    }
}
