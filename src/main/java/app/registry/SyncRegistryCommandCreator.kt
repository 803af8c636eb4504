/*
 * Recreates a SyncRegistryCommand from a Parcel by reading back the nullable Account that
 * writeToParcel wrote; the !! makes a parcel with no account throw here rather than later in
 * buildResult.
 */
package app.registry

import android.accounts.Account
import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

class SyncRegistryCommandCreator : Parcelable.Creator<SyncRegistryCommand> {

    override fun createFromParcel(source: Parcel): SyncRegistryCommand {
        return SyncRegistryCommand().apply {
            account = ParcelWebUriUtils.readNullableParcelable(
                source,
                Account::class.java.classLoader,
                Account::class.java
            )!!
        }
    }

    override fun newArray(size: Int): Array<SyncRegistryCommand?> {
        return arrayOfNulls(size)
    }
}
