/*
 * Holds the registry summary that RegistryUtils.readSummary builds from JSON, and makes it
 * Parcelable so it can be carried in a result Bundle.
 */
package app.registry

import android.os.Parcel
import android.os.Parcelable

data class RegistrySummary(val hasVendors: Boolean,
                           val linkedRegistriesCount: Int,
                           val checklistProgress: Double) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order (boolean, int, double) must match the read order in
        // RegistrySummaryCreator.createFromParcel.
        dest.writeBoolean(hasVendors)
        dest.writeInt(linkedRegistriesCount)
        dest.writeDouble(checklistProgress)
    }

    override fun toString(): String {
        return "Summary(hasVendors=$hasVendors, linkedRegistriesCount=$linkedRegistriesCount, checklistProgress=$checklistProgress)"
    }

    companion object {

        @JvmField
        val CREATOR: RegistrySummaryCreator = RegistrySummaryCreator()
    }
}
