/*
 * Runs one of two commands chosen by the constructor. Mode 0 fetches daily deals for a
 * ScheduleMatcher and drives a countdown timer, while mode 1 deletes a message for an account. In
 * mode 0, parseSuccess reads shopping-link date ranges from remote config and picks one with the
 * matcher. It then records a per-account feed-state value under the lock shared with
 * DailyDealsFeedState and broadcasts when that value changes. Finally it drops expired products
 * and points the timer at the earliest remaining expiry. The loading lifecycle hooks start,
 * suspend and reset that timer, and in mode 1 error code 4033 becomes an abuse report.
 */
package app.dailydeals

import com.zennezo.R
import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.JsonReader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountUtil
import app.community.AbuseReportCommand
import app.community.DeleteMessageCommand
import app.community.JobSchedulingCommand
import app.consent.util.IntentActions
import app.log.CrashLog
import app.bridge.status.ResultStatus
import app.time.GetDailyDealsCommand
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommandLoader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import schedule.DateScheduleModule
import schedule.ScheduleMatcher

class DailyDealsLoader : CommandLoader {

    /**
     * Every override branches on this value: 1 takes the delete path, and any other value takes
     * the deals path.
     */
    val mode: Int
    /**
     * The meanings of state and payload depend on mode. In mode 0 they hold the timer and the
     * matcher, and in mode 1 the message id and the account. The casts in each override rely on
     * this pairing.
     */
    val state: Any?
    val payload: Any?
    val requestId: Int

    constructor(context: Context, matcher: ScheduleMatcher?, requestId: Int) : super(context) {
        mode = 0
        payload = matcher
        this.requestId = requestId
        state = DealsCountdownTimer(this)
    }

    constructor(
        bookmarkRequestId: Int,
        account: Account,
        context: Context,
        messageId: String?
    ) : super(context) {
        mode = 1
        payload = account
        requestId = bookmarkRequestId
        state = messageId
        // Only the delete constructor sets this base-class flag.
        localizedErrors = true
    }

    override fun createCommand(context: Context): JobSchedulingCommand? {
        return when (mode) {
            1 -> DeleteMessageCommand(requestId, payload as Account, state as String)
            else -> {
                val timer = state as DealsCountdownTimer?
                timer!!.reset()
                GetDailyDealsCommand(requestId)
            }
        }
    }

    override fun parseSuccess(resultData: Bundle): Outcome<*>? {
        return when (mode) {
            1 -> Outcome(resultData.getString(DeleteMessageCommand.MESSAGE_ID_KEY))
            else -> {
                val context = context
                val modulesData = RemoteConfigReader.getProvider(context).getOffersConfig()
                var shoppingLinkModules: List<DateScheduleModule> = emptyList()
                // When the config is empty, parsing is skipped and the module list stays empty, so
                // the matcher selects from nothing.
                if (modulesData.isNotEmpty()) {
                    var reader: JsonReader? = null
                    val dateFormat =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US)
                    try {
                        reader = JsonReader(StringReader(modulesData))
                        reader.isLenient = true
                        shoppingLinkModules = app.consent2.CommonUtils.parseDateRanges(
                            reader,
                            "DailyDealsShoppingLinks",
                            dateFormat
                        )
                    } catch (exception: Exception) {
                        CrashLog.logErrorWithCause(
                            "DailyDealsLoader",
                            "Unable to read Daily Deals Shopping Link Modules",
                            exception
                        )
                    } finally {
                        CommonUtils.closeQuietly(reader)
                    }
                }
                // A null matcher yields a null links module, which ProductsResponse still
                // receives.
                val matcher = payload as ScheduleMatcher?
                val linksModule =
                    matcher?.select(shoppingLinkModules) as DateScheduleModule?

                // FSWH: Check if the daily deals feed state has changed.
                val profile = AccountUtil.getProfile(context)
                if (profile.hasAccount()) {
                    val account = profile.rowId
                    // Finds the latest 10:00 New York time at or before now. At 09:30 New York
                    // time, today's 10:00 is still ahead, so the result is yesterday at 10:00. At
                    // 11:00 the result is today at 10:00.
                    val lastResetTime = run {
                        val calendar =
                            Calendar.getInstance(
                                TimeZone.getTimeZone(
                                    "America/New_York"
                                )
                            )
                        calendar[Calendar.HOUR_OF_DAY] = 10
                        calendar[Calendar.MINUTE] = 0
                        calendar[Calendar.SECOND] = 0
                        calendar[Calendar.MILLISECOND] = 0

                        // Daily Deals FSWH changes at 10 AM New York Time (UTC-4/UTC-5)
                        var currentDayAt10Am = calendar.timeInMillis

                        // Current time is before 10 am, so go back one day
                        if (System.currentTimeMillis() < currentDayAt10Am) {
                            calendar.add(Calendar.DAY_OF_YEAR, -1)
                            currentDayAt10Am = calendar.timeInMillis
                        }

                        currentDayAt10Am
                    }
                    // Shares its lock with DailyDealsFeedState.isStale, so comparing and writing
                    // the per-account keys cannot interleave with that read. The result is true
                    // when the stored value already matches and false when a new value was
                    // written.
                    val killSwitch = synchronized(DailyDealsFeedState.LOCK) {
                        val persistedFeedStateHistory: SharedPreferences =
                            context.applicationContext.getSharedPreferences(
                                DailyDealsFeedState.DAILY_DEALS_PREFERENCES_NAME,
                                Context.MODE_PRIVATE
                            )
                        val feedStateToken = account.toString()
                        val feedStateKey = DailyDealsFeedState.PREF_DD_FSWH + feedStateToken
                        // The value is the hash code of the account id followed by the reset time,
                        // then that string's length appended. For account 42 and reset time
                        // 1700000000000, the string is "421700000000000", so the value is its hash
                        // followed by 15. The value therefore changes at each 10 AM boundary and
                        // for each account.
                        val insight = "$feedStateToken$lastResetTime"
                        val value = "${
                            insight.hashCode()
                        }${insight.length}"
                        val lastValueHash = persistedFeedStateHistory.getString(
                            feedStateKey,
                            null
                        )

                        // if the stored value of FSWH has changed
                        if (value != lastValueHash) // persist it
                        {
                            // Stores the account token, the new value and the time of change.
                            // apply updates the in-memory preferences at once and writes to disk
                            // asynchronously.
                            persistedFeedStateHistory
                                .edit()
                                .putString(
                                    "dd_tk",
                                    feedStateToken
                                )
                                .putString(
                                    feedStateKey,
                                    value
                                )
                                .putLong(
                                    "dd_fstcht_" + feedStateToken,
                                    System.currentTimeMillis()
                                )
                                .apply()
                            return@synchronized false
                        }
                        return@synchronized true
                    }
                    // The broadcast fires only on the call that stored a new value.
                    if (!killSwitch) {
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(
                                Intent(IntentActions.ACTION_DAILY_DEALS_FEED_STATE_CHANGED)
                            )
                    }
                }

                // Filter out all elements that are expired relative to the system time
                val currentTime = System.currentTimeMillis()
                // If the bundle has no product list, the !! below throws a NullPointerException.
                val productsBundle = CommonUtils.getParcelableArrayListCompat(
                    resultData,
                    "GetDailyDealsCommand.EXTRA_PRODUCTS",
                    Product::class.java
                )
                val isExpired = ExpiredProductFilter(currentTime)

                // Check whether any product has already expired
                val hasExpiredProducts = productsBundle!!.any(isExpired)

                // Remove all expired elements, if there are any
                val nonExpiredProducts = if (hasExpiredProducts) {
                    productsBundle.toMutableList().apply {
                        removeIf {
                            isExpired(
                                it
                            )
                        }
                    }
                } else {
                    productsBundle
                }

                // Calculates expiry as the earliest timestamp in the nonexpired product list
                val expiry = nonExpiredProducts.minByOrNull { it.expireAtTimestamp }
                    ?.expireAtTimestamp ?: Long.MIN_VALUE

                // Start the countdown timer based on our new earliest expiry
                val timer = state as DealsCountdownTimer

                // First cancel any running countdown
                timer.handler.removeCallbacks(timer.tickRunnable)

                // Update the expiry, even if it's invalid (MIN_VALUE)
                timer.updateExpiry(expiry)

                // Schedule a new countdown if the expiry is valid
                if (expiry != Long.MIN_VALUE) {
                    timer.startCountdown(expiry)
                }
                // The products are wrapped in a fresh ArrayList, together with the selected links
                // module, which may be null.
                return Outcome(
                    ProductsResponse(
                        ArrayList<Product?>(nonExpiredProducts),
                        linksModule
                    )
                )
            }
        }
    }

    override fun buildErrorResult(resultData: Bundle): Outcome<*>? {
        return when (mode) {
            1 -> {
                // A missing code defaults to Int.MIN_VALUE, so only an explicit 4033 takes the
                // abuse-report path.
                val errorCode = resultData.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Int.MIN_VALUE)
                if (errorCode == 4033) {
                    val context = context
                    val reason = context.getString(
                        R.string.bookmarks_abuse_signal,
                        "Poster Request",
                        "Android user request"
                    )
                    val abuseRequest = AbuseReportCommand(
                        payload as Account,
                        requestId,
                        state as String,
                        reason,
                        "User"
                    )
                    // The report runs here inside buildErrorResult, and its status is read from
                    // the returned bundle.
                    val abuseResultData = abuseRequest.execute(context, null)
                    val status = ResultStatus.fromBundle(abuseResultData)
                    val outcome: Outcome<*>
                    if (status == ResultStatus.SUCCESS) {
                        val messageId =
                            state as String?
                        outcome = Outcome(messageId)
                    } else {
                        // On report failure, the error is built from the report's bundle, not from
                        // the original delete result.
                        outcome = super.buildErrorResult(abuseResultData)
                    }
                    outcome
                } else {
                    super.buildErrorResult(resultData)
                }
            }

            else -> super.buildErrorResult(resultData)
        }
    }

    override fun onStartLoading() {
        when (mode) {
            1 -> super.onStartLoading()
            else -> {
                super.onStartLoading()
                val timer = state as DealsCountdownTimer?
                timer!!.trigger()
            }
        }
    }

    override fun onStopLoading() {
        when (mode) {
            1 -> super.onStopLoading()
            else -> {
                super.onStopLoading()
                val timer = state as DealsCountdownTimer?
                timer!!.suspend()
            }
        }
    }

    override fun onReset() {
        when (mode) {
            1 -> super.onReset()
            else -> {
                super.onReset()
                val timer = state as DealsCountdownTimer?
                timer!!.reset()
            }
        }
    }
}
