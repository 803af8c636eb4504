/*
 * Decides whether a deep-link URL can be handled and returns the URL paired with a yes/no flag.
 * loadInBackground first rejects links that WTEDeepLinkingActivity cannot resolve. It then tries a
 * long chain of local matchers and returns success at the first match. Only links that no matcher
 * recognises reach resolveInParallel, which runs checks on the shared EXECUTOR and takes the first
 * one that reports true. Interrupts and task failures are logged and reported as unresolved.
 */
package app.loaders2

import android.accounts.Account
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.build.ResultLoader
import app.community.ContributorCommand
import app.consent.util.IntentActions
import app.consent.util.SharedHelper
import app.consent2.WorkSpecQueryCallable
import recap.RecapUtils
import app.widget.NamedThreadFactory
import com.zennezo.notification.ui.NotificationPreferencesActivity
import com.zennezo.tools.DeepToolsActivity
import com.zennezo.ui.DeepBabyGuideArticleActivity
import com.zennezo.ui.DeepCalculatorActivity
import com.zennezo.ui.DeepDailyTipsActivity
import com.zennezo.ui.DeepHealingFeedActivity
import com.zennezo.ui.DeepPostalAddressPromptActivity
import com.zennezo.ui.DeepSurveyResultArticleActivity
import com.zennezo.ui.DeepTrimesterArticleActivity
import com.zennezo.ui.DeepTryingToConceiveFeedActivity
import com.zennezo.ui.DeepWeeklyFeedActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.ui.feeding.DeepTrackerActivity
import com.zennezo.ui.video.DeepVideoActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.CompletionService
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ResolveDeeplinkLoader(
    context: Context,
    account: Account?,
    val url: String
) : ResultLoader(context) {
    val account: Account?

    /**
     * When set, short links on the link host are reported as unresolved.
     */
    val linkCheckEnabled = true

    init {
        this.account = account
    }

    /**
     * Submits one or two Boolean tasks and reads them in the order they finish. For links that
     * classifyWteUri puts in kind -1 or 2, only WorkSpecQueryCallable runs; otherwise
     * ResultPresenceCallable runs as well. The loop polls once per submitted task and waits up to
     * 15 seconds each time, so with two tasks the wait can reach 30 seconds. The first true result
     * gives success, and a timeout or a false result moves on to the next poll.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun resolveInParallel(
        account: Account?,
        url: String
    ): StringBooleanPair {
        val completionService: CompletionService<Boolean> =
            ExecutorCompletionService(EXECUTOR)
        val callables: MutableList<Callable<Boolean>> = ArrayList()
        Uri.parse(url)?.let { uri ->
            when (CommonUtils.classifyWteUri(uri)) {
                -1, 2 -> {
                    // No presence check for these link kinds.
                }
                else -> {
                    callables.add(ResultPresenceCallable(this, account, url))
                }
            }
        }
        // This task is added for every link kind, so at least one task is always submitted and
        // polled.
        @Suppress("UNCHECKED_CAST")
        callables.add(WorkSpecQueryCallable(1, this, url) as Callable<Boolean>)
        // Start in parallel.
        for (callable in callables) {
            completionService.submit(callable)
        }
        // Pick up first successful.
        for (i in callables.indices.reversed()) {
            val f = completionService.poll(15, TimeUnit.SECONDS)
            // A task that threw makes get() throw ExecutionException, which ends the wait and
            // reaches loadInBackground's catch even if the other task would still succeed.
            if (f != null && f.get()) {
                return successResult()
            }
        }
        // No success in total.
        return StringBooleanPair(this.url, false)
    }

    fun successResult(): StringBooleanPair {
        return StringBooleanPair(url, true)
    }

    /**
     * Order matters here: the canResolve gate runs first, and each later check returns at its
     * first match. As a result, the short-link rule below only sees links that none of the earlier
     * matchers accepted.
     */
    override fun loadInBackground(): StringBooleanPair {
        val url = url
        val context = context
        val link = Uri.parse(url)
        if (!WTEDeepLinkingActivity.canResolve(context, link)) {
            return StringBooleanPair(url, false)
        }
        if (WTEDeepLinkingActivity.isOneLinkUri(link)) {
            return successResult()
        }
        if (DeepCalculatorActivity.isDueDateCalculatorUri(link)) {
            return successResult()
        }
        if (NavigationUtils.getDeepLinkType(link) != 0) {
            return successResult()
        }
        if (DeepWeeklyFeedActivity.parseWeek(link) != -1) {
            return successResult()
        }
        if (DeepTrimesterArticleActivity.getTrimesterPosition(link) != 0) {
            return successResult()
        }
        if (DeepBabyGuideArticleActivity.isMonthByMonthUri(link)) {
            return successResult()
        }
        if (ContributorCommand.parseContributorKey(link) != null) {
            return successResult()
        }
        // Web links on a host accepted by isWteHost count as resolved when the path is /account,
        // with or without a trailing slash, in any letter case; for example, /Account/ matches.
        if (ParcelWebUriUtils.hasScheme(link, "https", "http") && CommonUtils.isWteHost(
                link.host
            )
        ) {
            val path = link.path
            if (path != null && (path.equals("/account", ignoreCase = true) || path.equals(
                    "/account/",
                    ignoreCase = true
                ))
            ) {
                return successResult()
            }
        }
        if (DeepPostalAddressPromptActivity.isAddressCaptureUri(link)) {
            return successResult()
        }
        if (DeepHealingFeedActivity.resolveType(link) != -1) {
            return successResult()
        }
        if (DeepSurveyResultArticleActivity.isArticleUri(link)) {
            return successResult()
        }
        if (DeepTryingToConceiveFeedActivity.isResolvedUri(link)) {
            return successResult()
        }
        if (DeepTrackerActivity.mapUriToTrackerType(link) != -1) {
            return successResult()
        }
        if (DeepToolsActivity.getToolIndex(link) != -1) {
            return successResult()
        }
        // clearQuery drops the query string before comparing, so this link matches whatever
        // parameters it carries; the widget and offers checks below compare the same way.
        if (IntentActions.REGISTRY_BUILDER_URI == link.buildUpon()
                .clearQuery()
                .build()
        ) {
            return successResult()
        }
        if (ContributorCommand.parseContributorKey(link) != null) {
            return successResult()
        }
        if (DeepDailyTipsActivity.resolveUriType(link) != -1) {
            return successResult()
        }
        if (DeepVideoActivity.parseSource(link) != -1) {
            return successResult()
        }
        if (DeepSurveyResultArticleActivity.isArticleUri(link)) {
            return successResult()
        }
        if (SharedHelper.uriToIndex(link) != -1) {
            return successResult()
        }
        if (NotificationPreferencesActivity.getPreferenceType(link) != -1) {
            return successResult()
        }
        if (ParcelWebUriUtils.hasScheme(
                link,
                "https",
                "http"
            )
        ) {
            // Short links on the link host with a non-empty path.
            val host = link.host
            val path = link.path
            // The host is lowercased with Locale.US, so letter case does not matter. The path must
            // be longer than one character, so a bare "/" is not treated as a short link and falls
            // through to the later checks.
            if (!TextUtils.isEmpty(host)
                && "go.shortener.example" == host!!.lowercase(Locale.US)
                && !TextUtils.isEmpty(path) && path!!.length > 1
            ) {
                // While linkCheckEnabled is set, such a link is reported unresolved here and never
                // reaches resolveInParallel.
                return if (linkCheckEnabled) {
                    StringBooleanPair(url, false)
                } else {
                    successResult()
                }
            }
        }
        if (link.buildUpon().clearQuery().build() == IntentActions.WIDGET_INSTRUCTION_URI) {
            return successResult()
        }
        if (RecapUtils.matchRecapUri(link) != UriMatcher.NO_MATCH) {
            return successResult()
        }
        if (link.buildUpon()
                .clearQuery()
                .build() == IntentActions.OFFERS_URI
        ) {
            return successResult()
        }
        try {
            return resolveInParallel(account, url)
        } catch (ie: InterruptedException) {
            return logFailure(url, ie)
        } catch (ee: ExecutionException) {
            return logFailure(url, ee)
        }
    }

    /**
     * Logs the URL with its cause and returns unresolved, so the caller sees a failure the same
     * way as a negative check.
     */
    private fun logFailure(url: String, e: Exception): StringBooleanPair {
        Log.e(LOG_TAG, "Cannot resolve deeplink: $url", e)
        return StringBooleanPair(url, false)
    }

    companion object {
        private const val LOG_TAG = "ResolveDeeplinkLoader"

        /**
         * This pool is shared by every loader. It has 4 core threads, up to 16 threads in all, a
         * 1-second idle timeout for the extra threads, and a 10-slot queue. Extra threads start
         * only when 4 threads are busy and the queue is full. Past 16 threads, a new submission
         * goes to the executor's rejection policy.
         */
        @JvmField
        val EXECUTOR = ThreadPoolExecutor(
            4, 16, 1, TimeUnit.SECONDS,
            LinkedBlockingQueue(10), NamedThreadFactory(
                5
            )
        )
    }
}
