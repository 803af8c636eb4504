package location

import android.accounts.Account
import android.content.Context
import app.account.AccountUtil
import app.build.ResultLoader
import model.LocationResult

/**
 * Reads the postal address stored with an account's user data, under the keys the postal address
 * screens write (PostalAddressCommand: Address1, City, State, PostalCode, Zip, AddressStatus) and
 * the offers form reads back. Mode 1, the only one created, is the account's own stored address.
 */
class AddressLoader(@JvmField val mode: Int, context: Context?, @JvmField val account: Account?) :
    ResultLoader(context) {

    init {
        require(mode == 1) { "Unsupported address mode=$mode" }
    }

    override fun loadInBackground(): Any {
        val profile = AccountUtil.getAccountInfo(context, account)
        val address = LocationResult.Address(
            profile.getString("Address1", null),
            profile.getString("City", null),
            profile.getString("State", null),
            profile.getString("PostalCode", null),
            profile.getString("Zip", null),
        )
        // Without an account nothing is stored; a missing status reads as -1, as the offers form
        // reads it.
        val status = if (account != null) profile.getInt(-1, account, "AddressStatus") else -1
        return LocationResult(LocationResult.Location(status, address))
    }
}
