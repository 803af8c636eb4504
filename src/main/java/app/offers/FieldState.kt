/*
 * Stores one offer's custom field answers in a Bundle, keyed per field by fieldKey, and parcels
 * the Bundle directly. When no answer is stored, each getter falls back to a default: the field's
 * own default for text and checkbox, -1 for a dropdown position and Long.MIN_VALUE for a date.
 * Equality and hashing walk the Bundle's keys and values because Bundle itself compares by
 * identity.
 */
package app.offers

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.forms2.CheckboxQuestion
import app.forms2.CustomField
import app.forms2.DateQuestion
import app.forms2.DropdownQuestion
import app.forms2.TextQuestion

internal class FieldState(
    val data : Bundle
) : Parcelable {
    override fun describeContents() = 0
    companion object {
        @JvmField
        val CREATOR = FieldStateCreator(1)

        @JvmStatic
        fun fieldKey(f: CustomField, key: String): String {
            // For a field of type T with id 7, the key "date" gives "T_7_date", so two fields
            // sharing type and id share every key.
            return "${f.type}_${f.id}_$key"
        }
    }
    override fun writeToParcel( dest : Parcel, flags : Int ) {
        dest.writeBundle(data)
    }
    fun getText(field: TextQuestion): String? = data.getString(fieldKey(field, "text"), field.defaultValue)
    fun getPosition(field: DropdownQuestion): Int = data.getInt(fieldKey(field, "position"), -1)
    /**
     * Callers must read Long.MIN_VALUE as meaning that no date has been picked.
     */
    fun getDate(field: DateQuestion): Long = data.getLong(fieldKey(field, "date"), Long.MIN_VALUE)
    fun isChecked(field: CheckboxQuestion): Boolean = data.getBoolean(fieldKey(field, "isChecked"), field.isDefault)

    // Compares the bundles by their keys and values
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FieldState
        val otherData = other.data
        val keys = data.keySet()
        // Key sets that differ end the comparison before any values are fetched.
        if (keys != otherData.keySet()) return false
        for (key in keys) {
            if (data.get(key) != otherData.get(key)) return false
        }
        return true
    }

    override fun hashCode(): Int {
        val keys = data.keySet()
        var hashCode = keys.hashCode()
        for (key in keys) {
            // Null values add 0, and the key set's own hash seeds the result.
            hashCode = hashCode * 31 + (data.get(key)?.hashCode() ?: 0)
        }
        return hashCode
    }

    override fun toString() = "StateImpl(data=$data)"
}
