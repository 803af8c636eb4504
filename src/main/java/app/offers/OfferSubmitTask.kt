/*
 * Loader that submits a lead generation offer snapshot with user data. createCommand gives
 * CommandLoader a SubmitLeadgenOfferCommand built from the constructor values, and parseSuccess
 * maps any successful response bundle to Outcome(true) without reading its contents.
 */
package app.offers

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.community.JobSchedulingCommand
import app.feeding.SubmitLeadgenOfferCommand
import app.forms2.Leadgen
import app.forms2.OfferSnapshot
import app.forms2.UserData
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome

internal class OfferSubmitTask internal constructor(
    context: Context,
    private val account: Account,
    private val childBirthTimestamp: Long,
    private val trying: Boolean,
    val offer: Leadgen,
    val offerSnapshot: OfferSnapshot,
    private val userData: UserData
) : CommandLoader(
    context
) {


    init {
        // Set in init so the inherited flag is on before the loader is used.
        localizedErrors = true
    }

    override fun createCommand(context: Context): JobSchedulingCommand {
        return SubmitLeadgenOfferCommand(
            account,
            childBirthTimestamp,
            trying,
            offerSnapshot,
            userData
        )
    }

    override fun parseSuccess(response: Bundle): Outcome<*> {
        return Outcome(true)
    }
}
