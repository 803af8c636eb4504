/*
 * Loads one recap in the background for a uri matched against the activity's URI_MATCHER,
 * resolving a week and trimester before running GetPregnancyRecap2Command. Each of these gives a
 * RecapResponse with the local default recap and isAvailable false: an unmatched uri, a missing
 * child or account, or a 404 status. A successful command gives the fetched recap with isAvailable
 * true. Other failed statuses, and any exception thrown on the way, become an error Outcome built
 * by buildResult.
 */
package recap

import android.accounts.Account
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import androidx.core.os.OperationCanceledException
import app.account.AccountUtil
import app.ads2.Child
import app.bridge.status.ResultStatus
import app.build.ResultLoader
import androidx.core.os.BundleCompat
import app.consent.util.IntentActions
import app.log.CrashLog
import app.parcel.GetPregnancyRecap2Command
import com.zennezo.R
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.Outcome
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek

class RecapLoader(
        context: Context,
        val account: Account?,
        val pregnancyInfo: Child?,
        val uri: Uri) : ResultLoader(context) {

    /**
     * Fixed to true, so each buildResult call made here takes the localized message path.
     */
    val showErrors = true

    /**
     * Uses the exception stored in the bundle when there is one. Otherwise it wraps the message in
     * a CommandExecutionException whose errorCode is Int.MIN_VALUE when the bundle has no custom
     * code.
     */
    fun buildResult(bundle: Bundle, showErrors: Boolean): Outcome<*> {
        val statusCode = bundle.getInt(ResultStatus.STATUS_CODE_KEY)
        val message = if (showErrors) {
            CommonUtils.getErrorMessage(context, bundle).toString()
        } else {
            bundle.getString(ResultStatus.MESSAGE_KEY)
        }
        val e = CommonUtils.getSerializableCompat(bundle, ResultStatus.EXCEPTION_KEY) as Exception?
                ?: CommandExecutionException(message).apply {
                    errorCode = bundle.getInt(
                            ResultStatus.CUSTOM_ERROR_CODE_KEY, Int.MIN_VALUE)
                }
        return Outcome<Any?>(statusCode, e, message)
    }

    override fun loadInBackground(): Outcome<*>? {
        // Cancellation is checked under the loader's lock and thrown before any matching or
        // network work starts.
        synchronized(this) {
            if (isLoadInBackgroundCanceled) {
                throw OperationCanceledException()
            }
        }

        val context = context
        try {
            val match = PregnancyRecap2Activity.URI_MATCHER.match(uri)
            if (match == UriMatcher.NO_MATCH) {
                // NO_MATCH is -1, so this response has type -1 and week 0, and its id reads
                // "-1:week_0".
                return Outcome(RecapResponse(match, 0, 0, createDefaultRecap(context), false))
            }

            val pregnancyInfo = pregnancyInfo
                    ?: return Outcome(RecapResponse(match, 0, 0, createDefaultRecap(context), false))

            var week = 0
            var trimester = 0

            // Resolve week/trimester
            when (match) {
                // A week uri takes its week from the last path segment, and a trimester uri its
                // trimester. A uri ending in "/12" gives week 12 and trimester 0. A non-numeric
                // segment throws and ends in the catch below.
                1 -> week = uri.lastPathSegment!!.toInt()
                2 -> trimester = uri.lastPathSegment!!.toInt()
                0, 3 -> {
                    // Once birth is reported, week and trimester stay 0.
                    if (!pregnancyInfo.hasReportedBirth) {
                        val currentWeek = pregnancyInfo.birthday.let {
                            // Long.MIN_VALUE marks an unset birthday, and the empty progress
                            // object is used in its place.
                            if (it != Long.MIN_VALUE) {
                                PregnancyTimeline(it, System.currentTimeMillis())
                            } else {
                                EmptyPregnancyProgress.INSTANCE
                            }
                        }.currentWeek / 7
                        // The currentWeek value divided by 7 is clamped to a valid week, and the
                        // trimester is derived from that clamped week.
                        week = PregnancyWeek.clampWeek(currentWeek)
                        trimester = PregnancyWeek.getTrimester(week)
                    }
                }
                else -> {
                    // Any other match code throws here and is turned into a status 500 error in
                    // the catch.
                    throw UnsupportedOperationException("Unsupported uri type = $match")
                }
            }
            val account = account
                    ?: return Outcome(RecapResponse(match, week, trimester, createDefaultRecap(context), false))

            // Resolve baby size type
            val babySizeType = AccountUtil.getAccountInfo(context, account)
                    .babySizeType

            // The flag passed after trimester is true only when parity is above 1.
            val bundle = GetPregnancyRecap2Command(
                    account,
                    match,
                    week,
                    trimester,
                    pregnancyInfo.parity > 1,
                    babySizeType).execute(context, null)

            val status = ResultStatus.fromBundle(bundle)
            if (status === ResultStatus.SUCCESS) {
                val recap = BundleCompat.getParcelable(bundle, "GetPregnancyRecap2Command.RECAP", Recap::class.java)
                return Outcome(RecapResponse(match, week, trimester, recap, true))
            } else if (bundle.getInt(ResultStatus.STATUS_CODE_KEY) == 404) {
                return Outcome(RecapResponse(match, week, trimester, createDefaultRecap(context), false))
            }
            return buildResult(bundle, showErrors)
        } catch (e: Exception) {
            CrashLog.logErrorWithCause("PregnancyRecap2Loader", "Unable to resolve pregnancy recap", e)
            // The caught exception is stored under EXCEPTION_KEY, so buildResult reuses it instead
            // of wrapping the message.
            val bundle = Bundle()
            bundle.putSerializable(ResultStatus.EXCEPTION_KEY, e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
            return buildResult(bundle, showErrors)
        }
    }

    companion object {

        /**
         * Builds a one-page recap: an ErrorEntry with localized title and description, a home call
         * to action, a second call to action and one app-resource image.
         */
        @JvmStatic
        fun createDefaultRecap(context: Context): Recap {
            val title = context.getString(R.string.pregnancy_recap_error_title)
            val description = context.getString(R.string.pregnancy_recap_error_description)
            val secondaryLabel = context.getString(R.string.pregnancy_recap_error_button_home)
            // The secondary action's target is the "home" path appended to IntentActions.BASE_URI.
            val secondaryCta = CallToAction(secondaryLabel,
                    Uri.withAppendedPath(IntentActions.BASE_URI, "home").toString())
            val primaryLabel = context.getString(R.string.pregnancy_recap_error_button_other_feature)
            val primaryCta = CallToAction(primaryLabel,
                    "wte-app://open_app")
            val media = MediaGroup(1, listOf(
                    AppResource(2131231869, 1)))
            val entry = ErrorEntry(
                    "", 0, title, description,
                    secondaryCta,
                    primaryCta,
                    media)
            return Recap(listOf(entry))
        }
    }
}
