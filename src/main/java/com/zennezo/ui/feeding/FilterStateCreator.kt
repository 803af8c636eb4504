/*
 * Rebuilds a FilterState from a parcel by reading the entries and then the flag, in the same order
 * FilterState.writeToParcel writes them.
 */
package com.zennezo.ui.feeding

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.readBooleanSparseArray
import com.zennezo.utils.readNullableBoolean

class FilterStateCreator : Parcelable.Creator<FilterState> {

	override fun createFromParcel(source: Parcel): FilterState {
		return FilterState().apply {
			source.readBooleanSparseArray(entries)
			flag = source.readNullableBoolean()
		}
	}

	override fun newArray(size: Int): Array<out FilterState?> {
		return arrayOfNulls(size)
	}
}
