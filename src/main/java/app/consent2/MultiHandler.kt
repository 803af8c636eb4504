package app.consent2

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.JsonReader
import android.view.View

import app.activity.JournalSymptomsEntry
import app.community.BookmarkTopicRequest
import app.community.GroupMembershipCommand
import app.dialog2.BitmapSaveLoader
import app.consent.util.IntentActions
import app.feed.model.Group2
import app.feed.model.Topic2
import app.log.CrashLog
import app.sync2.RowMapper
import app.sync2.SubscriptionStateCommandWrapper
import app.taskloader.Loader

import com.zennezo.R
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.MedicalDisclaimer
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.SwitchFunction
import com.zennezo.abtest.SymptomsRelatedContentConfirmation
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.feeding.ActivityContent
import com.zennezo.ui.feeding.SharePngLoader
import com.zennezo.ui.feeding.SymptomRelatedContentLoader
import com.zennezo.ui.feeding.SymptomsRelatedContent
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import com.zennezo.utils.restorerecords.GroupsCursorHelper
import com.zennezo.utils.restorerecords.TopicsCursorHelper
import com.zennezo.utils.share.ShareIntent

import data.CursorMapper

import java.io.StringReader

import loader2.LoaderCallbacks

import recap.RecapBitmapLoader

import sync.ContextHolder

/**
 * One object serves several unrelated interfaces. Kind and the two slots are fixed by the constructor
 * used, and calling a method meant for another kind fails with ClassCastException.
 * Kinds project files create: 17 the symptom screen's related-content loader callbacks (primary the
 * SymptomsRelatedContentActivity), 18 the pregnancy recap's share-image loader callbacks (primary the
 * PregnancyRecap2Activity, secondary its RecapBitmapLoader; also the symptoms report's, primary a Context,
 * secondary its BitmapSaveLoader), 23 the joined-groups sync rows (primary the
 * Account). (Kind 2, the player SDK's page events sent through its script runner, was created only by
 * PlayerAssembler, which nothing creates; its trigger methods are gone.)
 */
open class MultiHandler : RowMapper, LoaderCallbacks {

    // Selects which of the merged behaviours this instance performs.
    @JvmField
    val kind: Int

    /**
     * What this holds depends on the constructor. Some constructors leave it null.
     */
    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, value0: Any?, value1: Any?) {
        this.kind = kind
        primary = value0
        secondary = value1
    }

    constructor(value1: Any?, kind: Int) {
        this.kind = kind
        secondary = value1
    }

    /**
     * The flag is never read. Note the order: secondary comes first here, unlike the
     * three-argument constructor.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(value1: Any?, kind: Int, value0: Any?, dummy: Boolean) {
        this.kind = kind
        secondary = value1
        primary = value0
    }

    /**
     * Only bits 0x30 of oper are looked at. 0x10 means join and every other value means leave. For
     * example, 0x13 joins, while 0x21, 0x31 and 0x01 all leave. The membership command gets the
     * join/leave action (0 or 1) as its flags.
     */
    override fun createCommand(oper: Int, dataPkg: Any?): SubscriptionStateCommandWrapper {
        if (kind == 26) {
            return createTopicCommand(oper, dataPkg as Topic2)
        }
        val group = dataPkg as Group2
        val mode = oper and 0x30
        val operation: Int
        val qualifier: String
        if (mode == 16) {
            operation = 0
            qualifier = "CommunityGroupServerActionCommand/JOIN"
        } else {
            operation = 1
            qualifier = "CommunityGroupServerActionCommand/LEAVE"
        }
        val account = primary as Account
        val command = SubscriptionStateCommandWrapper(
            GroupMembershipCommand(account, operation, group, Long.MIN_VALUE), null)
        command.tag = qualifier
        return command
    }

    /**
     * Always returns a groups helper, whatever the kind.
     */
    override fun readRow(cursor: android.database.Cursor): CursorMapper<*> {
        if (kind == 26) {
            return TopicsCursorHelper((secondary as ContextHolder).getContext(), cursor)
        }
        return GroupsCursorHelper(cursor)
    }

    /**
     * Kind 17 needs args carrying both the account and the journal entry, otherwise the !! throws.
     * Enabled defaults to true. Other kinds need a bitmap already set on the controller.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        when (kind) {
            17 -> {
                @Suppress("DEPRECATION")
                val account = args!!.getParcelable<Account>(IntentActions.EXTRA_ACCOUNT)!!
                val enabled = args.getBoolean(IntentActions.EXTRA_ENABLED, true)
                @Suppress("DEPRECATION")
                val entry = args.getParcelable<JournalSymptomsEntry>("GetSymptomsRecommendedContentLoader.ACTIVITY")!!
                @Suppress("UNCHECKED_CAST")
                return SymptomRelatedContentLoader(primary as SymptomsRelatedContentActivity, account,
                    enabled, entry)
            }
            else -> {
                val report = secondary as? BitmapSaveLoader
                if (report != null) {
                    // The symptoms report's card (CommonSymptomsReportDialogFragment), shared
                    // without a caption.
                    @Suppress("UNCHECKED_CAST")
                    return SharePngLoader(primary as Context, requireNotNull(report.bitmap), null)
                }
                val controller = secondary as RecapBitmapLoader
                val bitmap = requireNotNull(controller.bitmap)
                val title = controller.caption
                @Suppress("UNCHECKED_CAST")
                return SharePngLoader(primary as PregnancyRecap2Activity, bitmap, title)
            }
        }
    }

    /**
     * For kind 17, a null result leaves the list empty. Otherwise the medical disclaimer comes
     * from the A/B config, chosen by the journal entry's profile mode.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (kind) {
            17 -> {
                val result = data as Outcome<*>
                val content = result.value as ActivityContent?
                val activity = primary as SymptomsRelatedContentActivity
                activity.progressView?.visibility = View.GONE
                if (content != null) {
                    val introText = activity.getString(R.string.recommended_reading_title)
                    val contentType = content.activity.profileMode
                    val config = RemoteConfigReader.getProvider(activity).getArticleConfig()
                    var confirmations: SymptomsRelatedContentConfirmation? = null
                    if (config != null && config.length != 0) {
                        val reader = JsonReader(StringReader(config))
                        try {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                if (reader.nextName() == "SymptomsConfirmation") {
                                    confirmations = AbTestParser.readMedicalDisclaimerGroup(reader)
                                    continue
                                }
                                reader.skipValue()
                            }
                            reader.endObject()
                        } catch (e: Throwable) {
                            CrashLog.logErrorWithCause("SymptomsRelatedContentConfirmationReader", "Unable to parse content", e)
                        } finally {
                            CommonUtils.closeQuietly(reader)
                        }
                    }
                    var confirmation: MedicalDisclaimer? = null
                    if (confirmations != null) {
                        val fallback = SwitchFunction(5)
                        // Type 2 selects the parenting text and 3 the TTC one. Type 0, used when no
                        // mode is stored, and all other types go through the fallback selector.
                        confirmation = when (contentType) {
                            1 -> confirmations.getFirst()
                            2 -> confirmations.getThird()
                            3 -> confirmations.getSecond()
                            else -> fallback.invoke(confirmations, contentType)
                        } as MedicalDisclaimer?
                    }
                    val newItem = SymptomsRelatedContent(introText, confirmation, content)
                    val adapter = activity.adapter
                    // The adapter is redrawn only when the new item differs from the current one.
                    if (adapter != null && adapter.callback_ != newItem) {
                        adapter.callback_ = newItem
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            else -> {
                val report = secondary as? BitmapSaveLoader
                if (report != null) {
                    shareReport(report, loader, data as Outcome<*>)
                    return
                }
                val result = data as Outcome<*>
                val recapLoader = loader as SharePngLoader
                val title = recapLoader.recapText
                val uri = result.value as Uri?
                val controller = secondary as RecapBitmapLoader
                val activity = controller.activity
                // The progress indicator is hidden first, whatever the result. The loader is then
                // destroyed on success and failure alike, so it will not redeliver.
                activity.setProgressVisible(false)
                if (uri != null) {
                    sharePicture(activity, uri, "image/png", title)
                } else {
                    CommonUtils.showToast(2132018589, activity)
                }
                LoaderUtils.destroyLoader(controller.getLoaderManager(), recapLoader.id)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        // Nothing is held between loads.
    }

    /**
     * Kind 18 for the symptoms report: the saved card goes out as the recap's image does (PNG
     * through the share chooser, read permission granted); a failed save shows the same toast. The
     * report's action button, disabled while the save ran, is enabled again, and the loader is
     * destroyed so it doesn't redeliver.
     */
    private fun shareReport(report: BitmapSaveLoader, loader: Loader<Any?>, result: Outcome<*>) {
        val dialog = report.fragment
        dialog.actionButton?.isEnabled = true
        val activity = dialog.activity
        if (activity != null) {
            val uri = result.value as Uri?
            if (uri != null) {
                sharePicture(activity, uri, "image/png")
            } else {
                CommonUtils.showToast(2132018589, activity)
            }
        }
        LoaderUtils.destroyLoader(report.loaderManager, loader.id)
    }

    /**
     * Kind 26, the bookmarked topics sync rows (primary the Account): masked as for groups, 0x10
     * adds the bookmark (action 0) and every other value removes it (action 1).
     */
    private fun createTopicCommand(oper: Int, topic: Topic2): SubscriptionStateCommandWrapper {
        val operation = if (oper and 0x30 == 16) 0 else 1
        val command = SubscriptionStateCommandWrapper(
            BookmarkTopicRequest(primary as Account, operation, topic), null)
        command.tag = if (operation == 0) "CommunityTopicBookmarkServerActionCommand/ADD"
            else "CommunityTopicBookmarkServerActionCommand/REMOVE"
        return command
    }

    companion object {
        @JvmField
        var instance: MultiHandler? = null

        /** Opens the share chooser with a saved picture; the receiving app reads it through the FileProvider that made its Uri. */
        fun sharePicture(activity: Context, uri: Uri, mimeType: String, text: String? = null) {
            ShareIntent.Builder().setText(text).setMimeType(mimeType).setStream(uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).buildChooser(null as String?).share(activity)
        }
    }
}
