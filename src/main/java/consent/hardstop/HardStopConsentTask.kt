/*
 * Builds the server request behind a hard-stop consent submission and applies its result.
 * createCommand picks the request by mode. In mode 0 it saves the consent snapshot together with
 * the country and state. Other modes send a postal-address update that carries those fields, the
 * consents and a lead source; if neither field is set they return a SuccessResult instead. After a
 * successful mode 0 request, parseSuccess records the saved consent and writes the fields to the
 * local Users row while holding the account lock.
 */
package consent.hardstop

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import app.account.AccountHelper
import app.account.AccountUtil
import app.community.BannerProperties
import app.community.JobSchedulingCommand
import app.community.PostalAddressCommand
import app.community.SaveUserConsentCommand
import app.community.UserServiceEntryCommand
import app.consent4.ConsentConfig
import app.consent4.ConsentStore
import app.consent4.ConsentViewState
import app.events.ConsentEvents
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.sync2.AccountUriUtils
import app.sync2.ProviderUtils
import app.sync2.Users
import app.tracking4.TrackingHelper
import com.zennezo.content.commands.UpdateCommand
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.Outcome
import org.json.JSONException

class HardStopConsentTask(
    context: Context,
    val mode: Int,
    val config: ConsentConfig,
    val controllerSaveInstanceState: ConsentViewState,
    private val account: Account,
    private val userUid: String,
    private val consentSnapshot: ConsentSnapshot,
    private val countryOfOrigin: String?,
    private val stateOfResidence: String?,
    private val trackingId: String?
) : CommandLoader(
    context
) {
    /**
     * Lead-source label that is recorded with the tracking id in the address request.
     */
    private val source = "Hard_stop"

    init {
        localizedErrors = true
    }

    @Throws(JSONException::class)
    override fun createCommand(context: Context): JobSchedulingCommand {
        if (mode == 0) {
            return SaveUserConsentCommand(
                account,
                userUid,
                consentSnapshot,
                countryOfOrigin,
                stateOfResidence
            )
        }
        // With no country and no state there is nothing to send, so a SuccessResult is returned,
        // which reports success without making a request.
        if (countryOfOrigin.isNullOrEmpty() && stateOfResidence.isNullOrEmpty()) {
            return SuccessResult()
        }
        val cv = ContentValues(
            2
        )
        // A set country is always written. The state is written too unless the country is US and
        // the state is empty, so any other country writes the state even when it is null. Example:
        // DE with no state gives CountryOfOrigin=DE and StateOfResidence=null, while us with no
        // state gives only CountryOfOrigin.
        if (!countryOfOrigin.isNullOrEmpty()) {
            cv.put(
                "CountryOfOrigin",
                countryOfOrigin
            )
            if (!stateOfResidence.isNullOrEmpty() || !"US".equals(countryOfOrigin, ignoreCase = true)) {
                cv.put(
                    "StateOfResidence",
                    stateOfResidence
                )
            }
        } else {
            // With no country, the state goes in only when it is non-empty.
            ProviderUtils.putIfNotEmpty("StateOfResidence", stateOfResidence, cv)
        }
        // The same country and state also go into the JSON properties, which then gain the
        // consents and the lead source.
        val builder = BannerProperties(
            0
        )
        builder.country = countryOfOrigin
        builder.state = stateOfResidence
        val properties = builder.toJson()
        UserServiceEntryCommand.putConsents(
            properties,
            consentSnapshot
        )
        TrackingHelper.putLeadSource(
            properties,
            trackingId,
            source
        )
        return PostalAddressCommand(
            account,
            userUid,
            properties,
            trackingId,
            cv,
            Bundle.EMPTY,
        )
        // The consents and the lead source travel in properties (put above), which the command
        // copies as its request body.
    }

    override fun parseSuccess(response: Bundle): Outcome<*> {
        if (mode == 0) {
            val context = context
            ConsentEvents.onConsentSaved(context)
            ConsentStore.instance
                .updateConsentState(
                    context,
                    account,
                    true,
                    true,
                )
            // Consent is marked as saved before this check, so a submission with no address fields
            // still records consent. It then skips the local row update and setStoreState.
            if (countryOfOrigin.isNullOrEmpty() && stateOfResidence.isNullOrEmpty()) {
                return Outcome(true)
            }
            // Apply changes to local database
            try {
                // The lock is held across the row update and released in finally, even if the
                // update throws.
                AccountUtil.lock()
                val cv = ContentValues(
                    2
                )
                // Uses the same field rules as the address branch of createCommand.
                if (!countryOfOrigin.isNullOrEmpty()) {
                    cv.put(
                        "CountryOfOrigin",
                        countryOfOrigin
                    )
                    if (!stateOfResidence.isNullOrEmpty() || !"US".equals(countryOfOrigin, ignoreCase = true)) {
                        cv.put(
                            "StateOfResidence",
                            stateOfResidence
                        )
                    }
                } else {
                    ProviderUtils.putIfNotEmpty("StateOfResidence", stateOfResidence, cv)
                }
                if (cv.size() > 0) {
                    // The user row is matched by email, compared case-insensitively with
                    // account.name.
                    val ub = UpdateCommand(
                        AccountUriUtils.appendAccountParams(
                            account,
                            Users.CONTENT_URI
                        ),
                        cv,
                        "Email=? COLLATE NOCASE",
                        arrayOf(account.name)
                    )
                    ub.execute(context, null)
                }
            } finally {
                AccountUtil.unlock()
            }

            AccountHelper.setStoreState(
                AccountHelper.getInstance(context),
                account,
                3
            )
        }
        // Modes other than 0 report success without touching local data.
        return Outcome(true)
    }
}
