/*
 * Loads a consent form config by building a GetConsentCommand from its own fields and unwrapping
 * the config from a successful result Bundle.
 */
package app.consent4

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.community.JobSchedulingCommand
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome

class GetConsentLoader(
    context: Context,
    val account: Account?,
    val configType: Int,
    val country: String,
    val stateOfResidence: String?,
    val mailingState: String?
) : CommandLoader(context) {

    init {
        localizedErrors = true
    }

    override fun createCommand(context: Context): JobSchedulingCommand =
        GetConsentCommand(account, configType, country, stateOfResidence, mailingState)

    /**
     * A success Bundle without a config raises IllegalStateException here instead of yielding an
     * empty Outcome.
     */
    override fun parseSuccess(result: Bundle): Outcome<*> =
        Outcome(checkNotNull(GetConsentCommand.getResult(result)) { "Result should not be null" })

}
