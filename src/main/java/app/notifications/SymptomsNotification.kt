/*
 * Holds one symptoms notification rule and flattens it into a Parcel field by field, with CREATOR
 * supplying the way back.
 */
package app.notifications

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * Symptoms notification entry.
 *
 */
data class SymptomsNotification(
        val notificationId: Long,
                val symptomId: Int,
                val pregnancyWeeks: String?,
                val minRecords: Int,
                val daysPassed: Int,
                val minDaysStreak: Int,
                val title: String,
                val body: String,
                val contentLink: String?,
                val order: Int
) : Parcelable {

    override fun describeContents() = 0

    /**
     * This field order is the parcel format. The reader must take the same ten values, of the same
     * types, in this order. Null strings pass through writeString.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeLong(notificationId)
            writeInt(symptomId)
            writeString(pregnancyWeeks)
            writeInt(minRecords)
            writeInt(daysPassed)
            writeInt(minDaysStreak)
            writeString(title)
            writeString(body)
            writeString(contentLink)
            writeInt(order)
        }
    }

    companion object {
        @JvmField
        val CREATOR = NotificationEntryCreator()
    }

}
