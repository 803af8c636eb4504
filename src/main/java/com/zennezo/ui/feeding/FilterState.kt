/*
 * Parcelable set of per-item Boolean choices keyed by int id, plus a nullable flag, with value
 * equality and hashing over both.
 */
package com.zennezo.ui.feeding

import android.os.Parcel
import android.os.Parcelable
import androidx.collection.SparseArrayCompat
import com.zennezo.utils.writeBooleanSparseArray
import com.zennezo.utils.writeNullableBoolean
import java.util.Objects

class FilterState() : Parcelable {
	@JvmField var flag: Boolean? = null

	val entries = SparseArrayCompat<Boolean>()

	constructor(state: FilterState) : this() {
		entries.putAll(state.entries)
	}

	fun setFlag(itemId: Int, flag: Boolean) {
		entries.put(itemId, flag)
	}

	/**
	 * Only ids set explicitly to false are returned, in ascending key order. For example, {1:true,
	 * 4:false, 7:false} gives [4, 7], and ids never set are not listed.
	 */
	fun getExcludedIds(): ArrayList<Int> {

		return ArrayList<Int>(entries.size()).apply {
			for (i in 0 until entries.size()) {
				if (!entries.valueAt(i)) {
					add(entries.keyAt(i))
				}
			}
		}
	}

	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// The write order, entries then flag, must match the read order in FilterStateCreator.
		dest.writeBooleanSparseArray(entries)
		dest.writeNullableBoolean(flag)
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is FilterState) {
			return false
		}
		if (flag != other.flag) {
			return false
		}
		if (entries === other.entries) {
			return true
		}
		if (entries.size() != other.entries.size()) {
			return false
		}
		// SparseArrayCompat keeps its keys sorted, so equal contents line up pair by pair at the
		// same index.
		for (i in 0 until entries.size()) {
			if (entries.keyAt(i) != other.entries.keyAt(i) || entries.valueAt(i) != other.entries.valueAt(i)) {
				return false
			}
		}
		return true
	}

	override fun hashCode(): Int {
		var entriesHash = 1
		for (i in 0 until entries.size()) {
			// Each step folds in the previous running value, so the result depends on key order.
			// Since keys are sorted, equal states still hash alike.
			entriesHash += Objects.hash(entriesHash, entries.keyAt(i), entries.valueAt(i))
		}

		return Objects.hash(flag, entriesHash)
	}

	companion object {
		@JvmField
		val CREATOR = FilterStateCreator()
	}
}
