/*
 * Loads everything the registry builder feed needs, off the main thread. That is the target chosen
 * from synced children, memory records and conception attempts, the registry summary fetched by
 * command when the remote tool flag is on, a numeric feed state, the feed URL and the module
 * content config. Each load first re-registers the content observers and local broadcast
 * receivers; cancel and reset remove them. Success is wrapped in an Outcome holding a
 * FeedResponse, and any command failure or thrown exception becomes an error Outcome through
 * toErrorResult. Module content is parsed from a remote config JSON string, with bundled string
 * resources used when that is absent or incomplete.
 */
package app.registry

import android.accounts.Account
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import androidx.core.os.OperationCanceledException
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads2.Child
import app.ads2.ConceptionAttempt
import app.ads2.MemoryRecord
import app.breastfeeding.BreastfeedingActionReceiver
import app.breastfeeding.ContentChangeNotifier
import app.bridge.status.ResultStatus
import app.build.ResultLoader
import app.community.UserSyncer
import app.helpers.getParcelableCompat
import app.consent.util.IntentActions
import app.log.CrashLog
import app.sync2.Children
import app.sync2.MemoryRecords
import app.sync2.TryingToConceive
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.ui.RegistryBuilderRefreshReceiver
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import java.io.StringReader

internal class RegistryBuilderFeedLoader(
    context: Context,
    val account: Account?
) : ResultLoader( context ) {
    /**
     * Only its context is used here, as the LocalBroadcastManager instance for
     * storeChangeReceiver, so registering and unregistering must both go through store.context.
     */
    private val store = RegistryUtils.createUpdater( context )
    /**
     * Always true, so toErrorResult builds its message with CommonUtils.getErrorMessage rather
     * than the raw message in the bundle.
     */
    private val reportCommandErrors = true

    /**
     * One observer instance is registered for every content URI and posts to the main looper, so a
     * single unregister call removes it from all of them.
     */
    private val contentObserver: ContentChangeNotifier = ContentChangeNotifier(
        this,
        Handler( Looper.getMainLooper() )
    )

    private val storeChangeReceiver: RegistryBuilderRefreshReceiver<RegistryBuilderFeedLoader>
        = RegistryBuilderRefreshReceiver<RegistryBuilderFeedLoader>( this, 1 )

    private val refreshReceiver: BreastfeedingActionReceiver
        = BreastfeedingActionReceiver( this, 15 )

    /**
     * Watches only the exact URIs, since notifyForDescendants is false. It also listens for the
     * registry state and data change actions and for a separately named refresh action.
     */
    private fun registerObservers() {
        for (uri in contentUris) {
            context.contentResolver.registerContentObserver(uri, false, contentObserver)
        }
        LocalBroadcastManager.getInstance( store.context ).also {
            val i = IntentFilter( IntentActions.ACTION_REGISTRY_STATE_CHANGED )
            i.addAction( IntentActions.ACTION_REGISTRY_DATA_CHANGED )
            it.registerReceiver( storeChangeReceiver, i )
        }
        LocalBroadcastManager.getInstance( context ).also {
            it.registerReceiver(
                refreshReceiver,
                IntentFilter("RegistryBuilderFeedUrlLoader.REFRESH")
            )
        }
    }

    private fun unregisterObservers() {
        context.contentResolver.unregisterContentObserver( contentObserver )
        LocalBroadcastManager.getInstance( store.context )
            .unregisterReceiver( storeChangeReceiver )
        LocalBroadcastManager.getInstance( context ).also {
            it.unregisterReceiver(  refreshReceiver )
        }
    }

    override fun loadInBackground(): Any? {
        // Checked under the loader's monitor, so a load that has already been canceled throws
        // OperationCanceledException before doing any work.
        synchronized( this ) {
            if ( isLoadInBackgroundCanceled ) {
                throw OperationCanceledException()
            }
        }
        return try {
            // Unregistering first keeps repeated loads from stacking duplicate registrations of
            // the same observer and receivers.
            unregisterObservers()
            registerObservers()

            val contentResolver = context.contentResolver

            val summary: RegistrySummary?
            val account = account
            val builderFeedConfig = RemoteConfigReader.getRegistryBuilderFeedConfig( context )

            val target: Target?
            val feedState: Int

            // Without an account the load still succeeds: an empty Target, feed state -1 and no
            // summary are used to build the URL.
            if ( account != null ) {
                val selectedData = UserSyncer.loadSyncState(
                    context,
                    contentResolver,
                    account,
                    true,
                    false,
                    true,
                    false
                )
                // The casts assume loadSyncState filled these slots with children, memory records
                // and the conception attempt; a mismatch throws and ends in the catch below.
                target = RegistryUtils.selectTarget(
                    selectedData.secondary as Array<Child>,
                    selectedData.tertiary as Array<MemoryRecord>,
                    selectedData.extra as ConceptionAttempt?
                )
                if ( target != null ) {
                    val childrenPregnancyId = target.child?.pregnancyId

                    if ( RemoteConfigReader.getProvider(context).isRegistryBuilderToolEnabled() ) {
                        // When there is no child, or the child has no pregnancy id, the summary is
                        // requested for new-pregnancy.
                        val responseBundle = RegistryBuilderSummaryCommand( account, childrenPregnancyId ?: "new-pregnancy" )
                            .execute( context, null )

                        // A failed command returns its own bundle as the error result, and the
                        // observers registered above stay registered.
                        if ( ResultStatus.fromBundle( responseBundle ) != ResultStatus.SUCCESS ) {
                            return responseBundle.toErrorResult(reportCommandErrors)
                        }

                        summary = responseBundle.getParcelableCompat(
                            "GetRegistryBuilderSummaryCommand.SUMMARY",
                            RegistrySummary::class.java
                        )
                    } else {
                        summary = null
                    }

                    // selectedData.longValue is passed as the user id that forms the per-target
                    // preference key.
                    feedState = RegistryBuilderStore.resolveFeedState( context, summary, selectedData.longValue, target )
                } else {
                    // With an account but no selectable target, target stays null, so the check
                    // below throws.
                    feedState = -1
                    summary = null
                }
            } else {
                target = Target( null, null )
                feedState = -1
                summary = null
            }

            // Reached only with an account whose sync state yields no target; the exception is
            // caught below and reported as an error with code 500.
            if ( target == null ) {
                throw IllegalStateException("Invalid target" )
            }

            val url = RegistryUtils.buildFeedUrl( target, builderFeedConfig, feedState )
            val moduleConfig = loadModuleConfig( context )

            Outcome( FeedResponse( feedState, url, moduleConfig, summary, target ) )
        } catch (ex: Exception) {
            // Any exception lands here, including a ClassCastException from the casts or a short
            // resource array in loadModuleConfig. It is logged and turned into an error Outcome
            // carrying code 500 and the exception.
            Log.e(
                "RegistryBuilderFeedUrlLoader",
                "Unable to resolve Registry Builder feed URL",
                ex
            )
            val responseBundle = Bundle().also {
                it.putSerializable( ResultStatus.EXCEPTION_KEY, ex )
                ResultStatus.ERROR.writeToBundle( 500, it )
            }
            return responseBundle.toErrorResult( reportCommandErrors )
        }
    }

    private fun Bundle.toErrorResult(reportCommandErrors: Boolean): Outcome<*> {
        // Takes the status code and message from the bundle. When no exception was stored, it
        // creates a CommandExecutionException with that message and the custom error code, which
        // is Int.MIN_VALUE if the bundle lacks one.
        val statusCode = getInt( ResultStatus.STATUS_CODE_KEY )
        val errorMessage = if (reportCommandErrors) {
            CommonUtils.getErrorMessage( context, this ).toString()
        } else {
            getString( ResultStatus.MESSAGE_KEY )
        }
        val exception = CommonUtils.getSerializableCompat( this, ResultStatus.EXCEPTION_KEY ) as Exception?
            ?: CommandExecutionException( errorMessage ).apply {
                errorCode = getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Int.MIN_VALUE)
            }
        return Outcome<Any?>(
            statusCode,
            exception,
            errorMessage
        )
    }

    override fun onCanceled( data: Any?) {
        // The cast matches what loadInBackground returns, and the observers are removed once the
        // cancel has been handled.
        super.onCanceled( data as Outcome<*>? )
        unregisterObservers()
    }

    override fun onReset() {
        super.onReset()
        // Resetting also removes every observer and receiver that the last load registered.
        unregisterObservers()
    }

    companion object {
        /**
         * The children, memory record and trying-to-conceive tables, whose synced rows drive
         * target selection.
         */
        private val contentUris = arrayOf(
            Children.CONTENT_URI,
            MemoryRecords.CONTENT_URI,
            TryingToConceive.CONTENT_URI
        )
        /**
         * Returns a config built from remote JSON only when all four stage cards parse. In every
         * other case it builds one from string resources: empty content, JSON-null content, a
         * missing card or any parse exception.
         */
        private fun loadModuleConfig( context: Context ): RegistryBuilderModuleConfig {
            var config: RegistryBuilderModuleConfig? = null
            val tag = "RegistryBuilderModuleConfigReader"
            val content = RemoteConfigReader.getProvider( context ).getRegistryBuilderModuleConfig()
            if (!content.isNullOrEmpty()) {
                val reader = JsonReader(StringReader( content ))
                try {
                    // A JSON-null document leaves config null, so the fallback runs.
                    if (reader.peek() != JsonToken.NULL) {
                        var notEngaged: RegistryBuilderContent? = null
                        var engaged: RegistryBuilderContent? = null
                        var linked: RegistryBuilderContent? = null
                        var baby: RegistryBuilderContent? = null
                        var pregnancyList: ArrayList<PregnancyRegistryData>? = null
                        reader.beginObject()
                        while (reader.hasNext()) {
                            // Only the RegistryBuilderModule key is read; other top-level keys and
                            // a null module value are skipped, and a repeated key overwrites the
                            // earlier cards.
                            if (reader.nextName() == "RegistryBuilderModule" && reader.peek() != JsonToken.NULL) {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    val name = reader.nextName()
                                    when (name) {
                                        "NotEngaged" -> {
                                            notEngaged = RegistryBuilderParser.parseContent(reader)
                                        }

                                        "Linked" -> {
                                            linked = RegistryBuilderParser.parseContent(reader)
                                        }

                                        "Engaged" -> {
                                            engaged = RegistryBuilderParser.parseContent(reader)
                                        }

                                        "Baby" -> {
                                            // The Baby section fills the parenting slot of the
                                            // config.
                                            baby = RegistryBuilderParser.parseContent(reader)
                                        }

                                        "Pregnancy" -> {
                                            // Pregnancy is optional and may stay null without
                                            // blocking the remote config.
                                            pregnancyList = RegistryBuilderParser.parsePregnancyList(reader)
                                        }

                                        else -> {
                                            reader.skipValue()
                                        }
                                    }
                                }
                                reader.endObject()
                            } else {
                                reader.skipValue()
                            }
                        }
                        reader.endObject()

                        // If any of the four stage cards is missing, all parsed cards are dropped,
                        // including the pregnancy list, and the fallback is used.
                        if (notEngaged != null && engaged != null && linked != null && baby != null) {
                            config = RegistryBuilderModuleConfig(
                                notEngaged = notEngaged,
                                engaged = engaged,
                                linked = linked,
                                parenting = baby,
                                pregnancy = pregnancyList
                            )
                        }
                    }
                } catch ( e: Exception ) {
                    // Parse errors are logged and not rethrown, so config stays null and the
                    // fallback runs.
                    CrashLog.logErrorWithCause( tag, "Unable to parse content", e )
                } finally {
                    CommonUtils.closeQuietly(reader)
                }
            }

            // Each string array needs at least four entries: index 0 is not engaged, 1 engaged, 2
            // linked and 3 parenting. A shorter array throws, and loadInBackground turns that into
            // an error result.
            if (config == null) {
                CrashLog.logError(tag, "RegistryBuilderModuleConfig content is missing or malformed")
                val resources = context.resources

                val notEngagedHeadline = resources.getStringArray(R.array.not_engaged_headline)
                val notEngagedText = resources.getStringArray(R.array.not_engaged_desc)
                val notEngagedCtaPrimaryText =
                    resources.getStringArray(R.array.not_engaged_cta_primary_text)
                val notEngagedCtaPrimaryUrl =
                    resources.getStringArray(R.array.not_engaged_cta_primary_url)
                val notEngagedCtaSecondaryText =
                    resources.getStringArray(R.array.not_engaged_cta_secondary_text)
                val notEngagedCtaSecondaryUrl =
                    resources.getStringArray(R.array.not_engaged_cta_secondary_url)

                // A single disclaimer string is shared by all four fallback cards.
                val disclaimer =
                    resources.getString(R.string.registry_builder_linked_disclaimer)

                config = RegistryBuilderModuleConfig(
                    notEngaged = RegistryBuilderContent(
                        headline = notEngagedHeadline[0],
                        description = notEngagedText[0],
                        ctaPrimaryText = notEngagedCtaPrimaryText[0],
                        ctaPrimaryUrl = notEngagedCtaPrimaryUrl[0],
                        ctaSecondaryText = notEngagedCtaSecondaryText[0],
                        ctaSecondaryUrl = notEngagedCtaSecondaryUrl[0],
                        disclaimer = disclaimer
                    ),
                    engaged = RegistryBuilderContent(
                        headline = notEngagedHeadline[1],
                        description = notEngagedText[1],
                        ctaPrimaryText = notEngagedCtaPrimaryText[1],
                        ctaPrimaryUrl = notEngagedCtaPrimaryUrl[1],
                        ctaSecondaryText = notEngagedCtaSecondaryText[1],
                        ctaSecondaryUrl = notEngagedCtaSecondaryUrl[1],
                        disclaimer = disclaimer
                    ),
                    linked = RegistryBuilderContent(
                        headline = notEngagedHeadline[2],
                        description = notEngagedText[2],
                        ctaPrimaryText = notEngagedCtaPrimaryText[2],
                        ctaPrimaryUrl = notEngagedCtaPrimaryUrl[2],
                        ctaSecondaryText = notEngagedCtaSecondaryText[2],
                        ctaSecondaryUrl = notEngagedCtaSecondaryUrl[2],
                        disclaimer = disclaimer
                    ),
                    parenting = RegistryBuilderContent(
                        headline = notEngagedHeadline[3],
                        description = notEngagedText[3],
                        ctaPrimaryText = notEngagedCtaPrimaryText[3],
                        ctaPrimaryUrl = notEngagedCtaPrimaryUrl[3],
                        ctaSecondaryText = notEngagedCtaSecondaryText[3],
                        ctaSecondaryUrl = notEngagedCtaSecondaryUrl[3],
                        disclaimer = disclaimer
                    ),
                    pregnancy = null
                )
            }
            return config
        }
    }
}
