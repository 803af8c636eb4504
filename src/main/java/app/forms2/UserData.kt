/*
 * Carries the user's server id, optional first and last name and an optional Address, and parcels
 * them with the address written last through the nullable helper.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import app.ads2.Address
import com.zennezo.ui.feeding.TypedParcelableCreator
import com.zennezo.utils.writeNullableParcelable

data class UserData(
    val userServerUid: String,
    val firstName: String?,
    val lastName: String?,
    val address: Address?,
) : Parcelable {
    /**
     * Unlike the question classes, toString is not overridden, so the generated data class text
     * lists all four properties.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserData> = TypedParcelableCreator(29)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userServerUid)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeNullableParcelable(address, flags)
    }

    override fun describeContents() = 0
}
