/*
 * Parcelable state shared by the checkbox holders, the controller and the validation rules. It
 * holds each checkbox's checked value by id and an optional submit button. The parcel constructor
 * reads the same fields in the same order that writeToParcel writes them: the boolean map, then
 * the button. equals and hashCode compare by value over both fields.
 */
package app.consent4

import android.os.Parcel
import android.os.Parcelable
import app.parcel.RecapParcelCreator
import com.zennezo.utils.ParcelWebUriUtils
import java.util.LinkedHashMap

class ConsentViewState() : Parcelable {

    /**
     * Entries are added as checkboxes change; ids that leave the config are purged by the
     * controller.
     */
    val checkedState: LinkedHashMap<String, Boolean> = LinkedHashMap()
    var submitButton: ButtonItem? = null

    /**
     * Read order must mirror writeToParcel, or the fields would be read from the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        ParcelWebUriUtils.readBooleanMap(parcel, checkedState)
        submitButton = ParcelWebUriUtils.readParcelable(
            parcel,
            ButtonItem::class.java.classLoader,
            ButtonItem::class.java
        )
    }

    fun getChecked(id: String, default: Boolean) : Boolean {
        // The default applies only when the id is absent, so a stored false stays false.
        return checkedState.getOrDefault(id, default)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeBooleanMap(dest, checkedState)
        ParcelWebUriUtils.writeParcelable(dest, submitButton, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentViewState

        if (checkedState != other.checkedState) return false
        if (submitButton != other.submitButton) return false

        return true
    }

    override fun hashCode(): Int {
        var result = checkedState.hashCode()
        // A null button contributes 0 to the hash.
        result = 31 * result + (submitButton?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "State(checkedState=$checkedState, submitButton=$submitButton)"
    }

    companion object {
        /**
         * Parcelable needs a static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = RecapParcelCreator<ConsentViewState>(9)
    }
}
