/*
 * Holds an ordered list of snapshot items stamped with a creation time in milliseconds, and moves
 * them through an Android Parcel. Items are appended with add and emptied with clear.
 * writeToParcel writes the timestamp and then the item list, and the Parcel constructor reads them
 * back in that same order.
 */
package com.zennezo.consent.inappconsent.snapshot

import android.os.Parcel
import android.os.Parcelable

class ConsentSnapshot @JvmOverloads constructor(
    val timestamp: Long = System.currentTimeMillis()
) :
    Parcelable {

    private val items: MutableList<SnapshotItem> = ArrayList()

    /**
     * The timestamp is read first and the typed list second, matching writeToParcel; the items are
     * appended into the still-empty list.
     */
    constructor(parcel: Parcel) : this(timestamp = parcel.readLong()) {
        parcel.readTypedList(this.items, SnapshotItem.CREATOR)
    }

    override fun describeContents() = 0

    fun add(item: SnapshotItem) {
        items.add(item)
    }

    /**
     * Returns the backing list itself rather than a copy, so later add or clear calls show through
     * it.
     */
    val all: List<SnapshotItem>
        get() = items

    fun size() = items.size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentSnapshot

        // The timestamp counts toward equality, so two snapshots holding the same items but made
        // at different milliseconds are not equal.
        if (timestamp != other.timestamp) return false
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeTypedList(items)
    }

    fun clear() {
        items.clear()
    }

    companion object CREATOR : Parcelable.Creator<ConsentSnapshot> {
        override fun createFromParcel(parcel: Parcel): ConsentSnapshot {
            return ConsentSnapshot(parcel)
        }

        override fun newArray(size: Int): Array<ConsentSnapshot?> {
            return arrayOfNulls(size)
        }
    }
}
