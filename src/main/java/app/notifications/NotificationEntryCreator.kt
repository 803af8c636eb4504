/*
 * Parcelable.Creator that rebuilds a SymptomsNotification field by field.
 */
package app.notifications

import android.os.Parcel
import android.os.Parcelable

/**
 * Reads a SymptomsNotification back in the order its writeToParcel wrote it.
 */
class NotificationEntryCreator : Parcelable.Creator<SymptomsNotification> {

    /**
     * A null title or body read from the parcel becomes an empty string, while weeks and content
     * link stay nullable.
     */
    override fun createFromParcel(source: Parcel): SymptomsNotification = SymptomsNotification(
        source.readLong(),
        source.readInt(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString(),
        source.readInt()
    )

    /**
     * Slots start as null.
     */
    override fun newArray(size: Int): Array<SymptomsNotification?> = arrayOfNulls(size)
}
