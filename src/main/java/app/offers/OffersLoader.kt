/*
 * Background loader that fetches offers for the account's current profile. It picks a child or a
 * conception attempt based on the profile mode, runs GetOffersCommand, and pairs the returned
 * Offer list with a Target built from that same child or attempt. A missing account or an
 * unhandled mode yields Outcome(null), and both error statuses and thrown exceptions go through
 * buildResult, so callers get the status code, exception and message in one Outcome.
 */
package app.offers

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import app.account.AccountProfile
import app.account.AccountUtil
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.bridge.status.ResultStatus
import app.build.ResultLoader
import app.feeding.GetOffersCommand
import app.forms2.Offer
import app.forms2.Offers
import app.forms2.Target
import app.log.CrashLog
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.util.Locale

internal class OffersLoader(
    context: Context,
    private val account: Account?
) : ResultLoader(
    context
) {

    private val localizeErrors : Boolean
        get() = true

    override fun loadInBackground(): Any? {
        // With no account, no request is made.
        val account = this.account ?: return Outcome(null)
        try {
            val context = context
            val profile = AccountUtil.getAccountInfo(context, account)
            val child : Child?
            val conceptionAttempt : ConceptionAttempt?
            when (profile.mode.ordinal) {
                4 -> {
                    child = null
                    conceptionAttempt = AccountProfile.loadTryingToConceive(profile)
                }
                5, 6, 7 -> {
                    child = AccountProfile.loadChild(profile)
                    conceptionAttempt = null
                }
                else -> {
                    return Outcome(null)
                }
            }
            // A missing child sends Long.MIN_VALUE as the birthday, and the boolean says whether a
            // conception attempt was loaded. The last argument is true only when the account name,
            // lowercased with Locale.US, has one fixed prefix and one fixed domain suffix.
            val cmd = GetOffersCommand(
                account,
                child?.birthday ?: Long.MIN_VALUE,
                conceptionAttempt != null,
                account.name.lowercase(Locale.US).startsWith("leagen.offerspreview+") &&
                        account.name.lowercase(Locale.US).endsWith("@company.example")
            )
            val bundle = cmd.execute(context, null)
            if (ResultStatus.fromBundle(bundle) == ResultStatus.SUCCESS) {
                val target = Target(child = child, ttc = conceptionAttempt)
                @Suppress("UNCHECKED_CAST")
                val offers = CommonUtils.getParcelableArrayListCompat(
                    bundle,
                    "GetOffersCommand.ITEMS",
                    Offer::class.java
                ) as List<Offer>? ?: emptyList()
                return Outcome(
                    Offers(target, offers)
                )
            }
            return buildResult(bundle, localizeErrors)
        } catch (e: Exception) {
            // The exception is logged and then packed into a bundle with status ERROR and code
            // 500, so it takes the same path as a failed response.
            CrashLog.logErrorWithCause("OffersLoader", "Unable to resolve offers", e)
            val bundle = Bundle()
            bundle.putSerializable(ResultStatus.EXCEPTION_KEY, e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
            return buildResult(bundle, localizeErrors)
        }
    }

    private fun buildResult(bundle: Bundle, localize: Boolean): Any? {
        val statusCode = bundle.getInt(ResultStatus.STATUS_CODE_KEY)
        // localizeErrors is always true, so the message comes from CommonUtils.getErrorMessage
        // rather than the raw MESSAGE_KEY string.
        val message : String? = if (localize) {
            CommonUtils.getErrorMessage(context, bundle).toString()
        } else {
            bundle.getString(ResultStatus.MESSAGE_KEY)
        }

        var exception = CommonUtils.getSerializableCompat(
            bundle,
            ResultStatus.EXCEPTION_KEY
        ) as Exception?
        if (exception == null) {
            exception = CommandExecutionException(message)
            exception.errorCode = bundle.getInt(
                ResultStatus.CUSTOM_ERROR_CODE_KEY,
                Int.MIN_VALUE
            )
        }
        return Outcome<Any?>(statusCode, exception, message)
    }
}
