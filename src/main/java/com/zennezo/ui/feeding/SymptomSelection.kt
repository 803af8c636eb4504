/*
 * Keeps the selected symptom ids in insertion order, ignoring repeat selections, and writes only
 * those ids to a parcel as one int array.
 */
package com.zennezo.ui.feeding

import android.os.Parcel
import android.os.Parcelable

class SymptomSelection() : Parcelable {
    val selectedIds = LinkedHashSet<Int>()

    fun setItemSelected(id: Int, isSelected: Boolean) {
        if (isSelected) selectedIds.add(id) else selectedIds.remove(id)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(selectedIds.toIntArray())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SymptomSelection> = TypedParcelableCreator(6)
    }
}
