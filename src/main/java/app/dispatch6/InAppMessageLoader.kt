/*
 * Loads, in the background, at most one in-app message for an account and returns it as a
 * MessageResult wrapped in an Outcome. In default mode it keeps the remote-config messages that
 * are enabled and still under their display count in InAppMessagePreferences, and a composite
 * matcher picks among them. In find mode it looks up one message by id and passes it through the
 * same matcher. Each load re-registers an account listener on the AccountStore, and cancel or
 * reset removes it. Any exception is logged and becomes an error Outcome with an HTTP 500 status.
 */
package app.dispatch6

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.OperationCanceledException
import app.account.AccountHelper
import app.account.AccountStore
import app.account.AccountUtil
import app.breastfeeding.AccountsListener
import app.breastfeeding.ContentChangeNotifier
import app.build.ResultLoader
import app.bridge.status.ResultStatus
import app.inappmessage.InAppMessageConfig
import app.inappmessage.InAppMessagePreferences
import app.inappmessage.Message
import app.log.CrashLog
import app.error.MappingUtils
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.Outcome
import com.zennezo.utils.PregnancyTimeline
import java.net.HttpURLConnection
import schedule.DateRangeMatcher
import schedule.HealingRule
import schedule.Matcher2
import schedule.NonNullMatcher
import schedule.ScheduleMatcher
import schedule.TrimesterWeekMatcher
import schedule.WeekRangeMatcher

class InAppMessageLoader : ResultLoader {

    companion object {
        private const val MODE_DEFAULT = 0
        private const val MODE_FIND = 1

        @JvmStatic
        fun createMatcher(context: Context, account: Account?): Matcher2 {
            val profile = AccountUtil.getAccountInfo(context, account)
            val mode = profile.mode
            val dueDate = profile.dueDateOrDefault
            val recapState = RecapDisplayedState(profile, context)

            // The mode's position in its enum selects the stage matcher
            val pregnancyMatcher: Matcher2 = when (mode.ordinal) {
                3 -> NonNullMatcher(0)
                4 -> NonNullMatcher(2)
                5 -> {
                    val currentTime = System.currentTimeMillis()
                    // The code treats Long.MIN_VALUE as a missing due date, and an empty progress
                    // object then stands in for the timeline.
                    val timeline = if (dueDate != Long.MIN_VALUE) {
                        PregnancyTimeline(dueDate, currentTime)
                    } else {
                        EmptyPregnancyProgress.INSTANCE
                    }
                    val week = MappingUtils.getPageCount(timeline, 7)
                    TrimesterWeekMatcher(week)
                }
                6, 7 -> NonNullMatcher(1)
                else -> {
                    return HealingRule.DEFAULT
                }
            }
            val currentTime = System.currentTimeMillis()
            return ScheduleMatcher(
                arrayOf<Matcher2>(
                    DateRangeMatcher(currentTime),
                    ScheduleMatcher(context),
                    WeekRangeMatcher(context),
                    pregnancyMatcher,
                    ScheduleMatcher(recapState)
                )
            )
        }
    }

    private val accountInfoRepository: AccountStore
    /**
     * This is fixed to true, so error messages always come from CommonUtils.getErrorMessage.
     */
    private val showErrorDetails = true
    val contentObserver = ContentChangeNotifier(this, Handler(Looper.getMainLooper()))
    private val matcherCallback = AccountsListener(this, 1)

    private val account: Account?

    private var mode = MODE_DEFAULT
    /**
     * In MODE_DEFAULT this holds an InAppMessagePreferences, and in MODE_FIND it holds the message
     * id String. resolveMessages casts it according to mode, so loads must come from one of the
     * three-argument constructors: the two-argument one leaves it null and the cast throws.
     */
    private var argument: Any? = null

    constructor(context: Context, account: Account?) : super(context) {
        this.account = account
        this.accountInfoRepository = AccountHelper.getInstance(context)
    }

    constructor(context: Context, account: Account?, manager: InAppMessagePreferences) : this(
        context, account
    ) {
        mode = MODE_DEFAULT
        argument = manager
    }

    constructor(context: Context, account: Account?, messageId: String) : this(context, account) {
        mode = MODE_FIND
        argument = messageId
    }

    override fun loadInBackground(): Outcome<*> {
        // This is checked under the loader's lock, so a cancellation that has already happened
        // stops the load before any work is done.
        synchronized(this) {
            if (isLoadInBackgroundCanceled) {
                throw OperationCanceledException()
            }
        }

        try {
            // The same listener instance is removed before it is added, so repeated loads never
            // register it twice.
            accountInfoRepository.unregisterListener(matcherCallback)
            accountInfoRepository.registerListener(matcherCallback)

            val inAppConfig = RemoteConfigReader.getInAppMessageConfig(context)
            val result = resolveMessages(inAppConfig, account)
            return Outcome(result)
        } catch (e: Exception) {
            CrashLog.logErrorWithCause(logTag, "Unable to resolve In-App Message", e)
            // The returned status code is read back from the bundle that writeToBundle filled from
            // this value.
            var statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
            val status = Bundle().apply {
                putSerializable(ResultStatus.EXCEPTION_KEY, e)
                ResultStatus.ERROR.writeToBundle(statusCode, this)
            }
            val errorMessage = if (showErrorDetails) {
                CommonUtils.getErrorMessage(context, status).toString()
            } else {
                status.getString(ResultStatus.MESSAGE_KEY)
            }
            // The CommandExecutionException fallback is built only when the bundle yields no
            // exception. It carries the custom error code, or Integer.MIN_VALUE if none was
            // stored.
            var error =
                CommonUtils.getSerializableCompat(status, ResultStatus.EXCEPTION_KEY) as Exception?
            if (error == null) {
                error = CommandExecutionException(errorMessage)
                error.errorCode =
                    status.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Integer.MIN_VALUE)
            }
            return Outcome<Any?>(status.getInt(ResultStatus.STATUS_CODE_KEY), error, errorMessage)
        }
    }

    /**
     * Cancel and reset both drop the account listener, so a loader that is stopped no longer
     * receives account changes.
     */
    override fun onCanceled(data: Any?) {
        super.onCanceled(data)
        accountInfoRepository.unregisterListener(matcherCallback)
    }

    override fun onReset() {
        super.onReset()
        accountInfoRepository.unregisterListener(matcherCallback)
    }

    fun resolveMessages(
        config: InAppMessageConfig,
        account: Account?
    ): MessageResult {

        when (mode) {
            MODE_DEFAULT -> {
                val prefMgr = argument as InAppMessagePreferences
                var message: Message? = null
                // With no account, or with the config disabled, the result wraps a null message.
                if (account != null && config.isEnabled) {
                    val messages = config.messages
                    if (!messages.isNullOrEmpty()) {
                        val possibleMessages: ArrayList<Message> = ArrayList()
                        for (item in messages) {
                            if (item.isEnabled) {
                                // A message stays eligible until it reached its display limit
                                val canDisplay = synchronized(InAppMessagePreferences.LOCK) {
                                    // Example: with maxDisplayCount 3, stored counts 0, 1 and 2
                                    // are eligible and 3 is not. A missing key counts as 0.
                                    prefMgr.preferences.getInt(
                                        "wipm_msg_display_count_" + item.messageId, 0
                                    ) < item.maxDisplayCount
                                }
                                if (canDisplay) {
                                    possibleMessages.add(item)
                                }
                            }
                        }
                        // The matcher, and the profile lookup behind it, is built only when at
                        // least one candidate exists.
                        if (possibleMessages.isNotEmpty()) {
                            val matcher = createMatcher(context, account)
                            message = matcher.select(possibleMessages) as Message?
                        }
                    }
                }
                return MessageResult(message)
            }

            else -> {
                // Find mode ignores the enabled flags, the display counts and whether an account
                // exists. It keeps only the first message whose id matches, so the matcher sees
                // zero or one candidate.
                val messageId = argument as String
                val messages = config.messages
                val possibleMessages: ArrayList<Message> = ArrayList()
                var item: Message?
                var i: Int = 0
                while (messages != null && i < messages.size) {
                    item = messages.get(i)
                    if (item.messageId == messageId) {
                        possibleMessages.add(item)
                        break
                    }
                    i++
                }

                val matcher = createMatcher(context, account)
                return MessageResult(matcher.select(possibleMessages) as Message?)
            }
        }
    }
}
