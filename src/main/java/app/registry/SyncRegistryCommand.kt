/*
 * Background job that refreshes the registry feed for one account and reports the outcome in a
 * result Bundle. buildResult loads the synced state, picks a target, fetches a RegistrySummary,
 * resolves the feed state and builds the feed URL from remote config. It then loads the article at
 * that URL and asks RegistryBuilderStore whether the feed changed, broadcasting REGISTRY_UPDATED
 * when it did. The account field must be set before the job runs, and it is the only state written
 * to a Parcel.
 */
package app.registry

import android.accounts.Account
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.feed.model.AccountSettings
import app.account.AccountUtil
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.community.NativeArticleLoader
import app.community.UserSyncer
import app.helpers.getParcelableCompat
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.consent.util.IntentActions
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.ParcelWebUriUtils
import java.net.HttpURLConnection

class SyncRegistryCommand : JobSchedulingCommand() {

    var account: Account? = null

    /**
     * When the summary or article loader yields nothing usable, its own Bundle is returned. A
     * disabled profile returns an empty Bundle with no status, and any exception gives HTTP 500
     * with the exception under EXCEPTION_KEY.
     */
    override fun buildResult(): Bundle {
        val e = account

        val result = Bundle()
        try {
            val context = context

            val profile = AccountUtil.getAccountInfo(context, e)
            val settings = AccountSettings.fromStore(profile)

            // Check that profile is enabled
            if (settings.enabled) {
                val cacheStore = UserSyncer.loadSyncState(
                    context,
                    context.contentResolver,
                    account,
                    true,
                    false,
                    true,
                    false
                )
                // The unchecked casts assume that the secondary, tertiary and extra slots hold the
                // children, the memory records and the conception attempt.
                val selectedTarget = RegistryUtils.selectTarget(
                    children = cacheStore.secondary as Array<Child>,
                    memoryRecords = cacheStore.tertiary as Array<MemoryRecord>,
                    attempt = cacheStore.extra as ConceptionAttempt?
                )

                val store = RegistryUtils.createUpdater(context)

                // A null target skips all feed work but still reports success.
                if (selectedTarget != null) {
                    val child = selectedTarget.child

                    // e!! throws when no account was set, which ends in the catch as an error;
                    // without a child, the literal new-pregnancy id is sent.
                    val summaryCommand = RegistryBuilderSummaryCommand(
                        e!!,
                        pregnancyId = child?.pregnancyId ?: "new-pregnancy"
                    )
                    val summaryResult = summaryCommand.execute(context, null)
                    val summary =
                        summaryResult.getParcelableCompat("GetRegistryBuilderSummaryCommand.SUMMARY", RegistrySummary::class.java)

                    if (summary == null) {
                        return summaryResult
                    }

                    val userId = cacheStore.longValue
                    val feedState = RegistryBuilderStore.resolveFeedState(
                        context,
                        summary,
                        userId,
                        target = selectedTarget
                    )

                    val feedConfig = RemoteConfigReader.getRegistryBuilderFeedConfig(context)

                    val feedUrl = RegistryUtils.buildFeedUrl(
                        target = selectedTarget,
                        config = feedConfig,
                        feedState = feedState
                    )

                    val feedResult = NativeArticleLoader(feedUrl).execute(context, null)

                    val article = NativeArticleLoader.getArticle(feedResult) ?: return feedResult

                    // The store gets the article's summary and sync time, and only a true result
                    // sends the local broadcast.
                    val isChanged = store.isFeedChanged(
                        userId,
                        selectedTarget,
                        feedState,
                        article.summary,
                        article.lastSyncTime
                    )

                    if (isChanged) {
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent(IntentActions.REGISTRY_UPDATED))
                    }
                }
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result)
                return result
            }
        } catch (ex: Exception) {
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result)
            result.putSerializable(ResultStatus.EXCEPTION_KEY, ex)
        }
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: SyncRegistryCommandCreator = SyncRegistryCommandCreator()
    }
}
