/*
 * Holds per-offer custom field answers as an insertion-ordered map from offer id to FieldState,
 * and writes that whole map to a parcel. FieldStateCreator with type 0 rebuilds it by reading the
 * map back into states, so the write format and the read format must stay matched.
 */
package app.offers

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

internal class CustomFieldsState : Parcelable {

    internal val states = LinkedHashMap<String, FieldState>()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written with writeMap, which the type 0 branch of FieldStateCreator reads with readMap.
        dest.writeMap(states as MutableMap<Any?, Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = FieldStateCreator(
            0
        )
    }

    /**
     * Returns the existing state for the offer, or inserts an empty Bundle-backed one, so a caller
     * can write into the result and the change is kept.
     */
    fun getOfferState(offerId: String): FieldState {
        val map = this.states
        var fieldState = map[offerId]
        if (null == fieldState) {
            fieldState = FieldState(Bundle())
            map[offerId] = fieldState
        }
        return fieldState
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CustomFieldsState
        return states == other.states
    }

    override fun hashCode(): Int = states.hashCode()

    override fun toString() = "CustomFieldsState(data=$states)"
}
