/*
 * Keeps per-offer Metrics keyed by offer id, together with whether close was tapped. Equality
 * covers both, and parceling writes the map followed by the flag.
 */
package app.offers

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

internal class OffersState(
    val metrics: LinkedHashMap<String, Metrics>,
    var closeTapped: Boolean
) : Parcelable {

    /**
     * Creates and stores a default Metrics on the first request for an id, so later changes to the
     * returned object are kept in the map and written to the parcel.
     */
    fun getOrCreateMetrics(offerId: String): Metrics {
        return metrics.getOrPut(offerId) {
            Metrics()
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OffersState) {
            return false
        }

        if (metrics != other.metrics) return false
        if (closeTapped != other.closeTapped) return false

        return true
    }

    override fun hashCode(): Int {
        var result = metrics.hashCode()
        result = 31 * result + closeTapped.hashCode()
        return result
    }

    override fun toString(): String {
        return "State(metrics=$metrics, closeTapped=$closeTapped)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The reader must read the map before the boolean.
        dest.writeMap(metrics as MutableMap<Any?, Any?>)
        dest.writeBoolean(closeTapped)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OffersState> = FieldStateCreator(3) as Parcelable.Creator<OffersState>
    }
}
