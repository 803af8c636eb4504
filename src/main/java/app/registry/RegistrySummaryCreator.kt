/*
 * Rebuilds a RegistrySummary from a Parcel by reading its three fields in the order writeToParcel
 * wrote them; the framework reaches it through RegistrySummary.CREATOR.
 */
package app.registry

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

class RegistrySummaryCreator : Parcelable.Creator<RegistrySummary> {

    override fun createFromParcel(source: Parcel): RegistrySummary {
        return RegistrySummary(
            hasVendors = ParcelWebUriUtils.readBoolean(source),
            linkedRegistriesCount = source.readInt(),
            checklistProgress = source.readDouble()
        )
    }

    override fun newArray(size: Int): Array<RegistrySummary?> {
        return arrayOfNulls(size)
    }
}
