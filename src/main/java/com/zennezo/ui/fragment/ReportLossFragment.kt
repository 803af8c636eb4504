/*
 * Confirms a pregnancy-loss report inside a settings flow. The submit button clears the account's
 * pending due-date group joins and newsletter subscriptions, starts a profile update with a copy
 * of the child marked not live, and leaves the healing groups the user checked. Dialog, selection
 * and auth callbacks lead to reportLoss, which hands the pending child, memory record and
 * preferences key to the hosting ProfileSettingsFragment. When the profile lacks an account or
 * auth token, showWarningIfNeeded first shows a warning dialog. The group list's checked states
 * and the pending values survive recreation through the saved Bundle, and the error receiver is
 * registered only between onResume and onPause.
 */
package com.zennezo.ui.fragment

import android.content.ContentProviderOperation
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads2.Child
import app.ads2.MemoryRecord
import app.account.UserState
import app.adapter2.StateHolder
import app.consent.util.IntentActions
import app.dialog2.BaseDialogFragment
import app.dialog2.IndexSelectionListener
import app.dialog2.ResultCallback
import app.feed.model.Group2
import app.feeding.tooltip.LazyServiceFactory
import app.helpers.getParcelableCompat
import androidx.preference.PreferenceManager
import app.sync2.DueDateGroupsContract
import app.sync2.SubscriptionsNl
import app.tasks.AcpPrompt
import app.tasks.LmpPrompt
import app.tracking4.ScreenSourceContext
import com.zennezo.R
import com.zennezo.content.commands.LeaveGroupsCommand
import com.zennezo.content.commands.ProviderBatchCommand
import com.zennezo.content.commands.ProviderBatchWithSyncCommand
import com.zennezo.ui.CustomSnackbar
import com.zennezo.utils.MiscHelpers
import java.util.Locale
import java.util.Objects

open class ReportLossFragment : BaseRecordFragment(
    1,
), View.OnClickListener, ResultCallback, IndexSelectionListener {

    private var reportLossLoader: ReportLossLoader? = null

    /**
     * Listens for IntentActions.ERROR_ACTION local broadcasts. It is registered in onResume and
     * unregistered in onPause, so errors sent while the fragment is paused are not received.
     */
    private val broadcastReceiver = ErrorReceiver(
        1,
        LinearDuration(
            this,
            16,
        ),
    )

    private var submitButton: View? = null

    private var statusText: TextView? = null

    @JvmField
    var fragmentCallbacks: CustomSnackbar? = null

    /**
     * reportLoss passes this and pendingHealingRecord to the host. Both are saved in
     * onSaveInstanceState and restored in onCreate.
     */
    @JvmField
    var pendingLossChild: Child? = null

    @JvmField
    var pendingHealingRecord: MemoryRecord? = null

    /**
     * Created in onCreate and reused across view recreations. It owns the group list, the
     * checked-state adapter and the view parts attached in onViewCreated.
     */
    private var healingRecordHolder: GroupsLoadingController? = null

    private lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * Mirrors the last value given to setProgressVisible. When it is true, updateSubmitEnabled
     * disables the submit button.
     */
    private var userVisible: Boolean = false

    override fun getLabel(): String = "e442dec7f23c498f959e8ab99a7efb0a"

    override fun getSubtitle(): String = "Report_Loss"

    override fun getDescription(): String = "Healing"

    override fun getLink(): String = "confirm_communications"

    override fun getTrackingInfo(): ScreenSourceContext? {
        return ScreenSourceContext(parentTrackingInfo).apply {
            subSource = "report_loss"
            section = "report_loss"
            pageType = "report_loss_form"
            pageId = "report_loss_v2_confirm_communications"
            formId = "wte_android_report_loss_v2"
            formPage = "confirm_communications"
        }
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Report_Loss", "Healing", null)
        tracker.sendSnowplowEvent(
            "custom_screen_view",
            tracker.buildScreenParams("Healing", "Report_Loss").apply {
                this["Page"] = "Report_a_loss_confirm_communication"
                // Formatted with Locale.US so the text does not depend on the device locale. For
                // example, the key "abc" gives "report_loss_v2_abc".
                this["internal_tactic"] = String.format(
                    Locale.US,
                    "report_loss_v2_%1\$s",
                    preferencesKey,
                )
            },
            null,
        )
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * Cancelling request 26 issues request 0 with argument 2. onResultReceived confirms the same
     * request with argument 1. Other codes are ignored.
     */
    override fun onResultCancelled(requestCode: Int, result: Bundle?) {
        //noinspection SwitchIntDef
        when (requestCode) {
            26 -> {
                executeRequest(
                    0,
                    2,
                    Bundle.EMPTY,
                )
            }
        }
    }

    /**
     * Index 12 reports only when no warning is needed. Index 26 reports directly, because that
     * path comes from the warning itself.
     */
    override fun onIndexSelected(index: Int) {
        when (index) {
            12 -> {
                if (!showWarningIfNeeded()) {
                    reportLoss()
                }
            }
            26 -> {
                reportLoss()
            }
        }
    }

    /**
     * An auth error on request 0 still proceeds to reportLoss, just as onAuthResultReceived does
     * for a successful result.
     */
    override fun onAuthError(requestCode: Int) {
        //noinspection SwitchIntDef
        when (requestCode) {
            0 -> {
                reportLoss()
            }
        }
    }

    override fun onAuthResultReceived(requestCode: Int, result: Bundle?) {
        //noinspection SwitchIntDef
        when (requestCode) {
            0 -> {
                reportLoss()
            }
        }
    }

    override fun onResultReceived(requestCode: Int, result: Bundle?) {
        //noinspection SwitchIntDef
        when (requestCode) {
            26 -> {
                executeRequest(
                    0,
                    1,
                    Bundle.EMPTY,
                )
            }
            12 -> {
                if (!showWarningIfNeeded()) {
                    reportLoss()
                }
            }
        }
    }

    override fun onPrepareData() {
        refreshSubmitText()
    }

    /**
     * An inactive child is rejected. The host is told NO_PREGNANCY and an IllegalStateException is
     * thrown, which refreshSubmitText and onClick catch.
     */
    override fun requireChild(result: Child?): Child {
        val child = super.requireChild(result)
        if (!child.isLive) {
            (host as ProfileSettingsFragment).postMessage(UserState.NO_PREGNANCY)
            throw IllegalStateException("No due date/inactive child")
        }
        return child
    }

    /**
     * willReportLoss is cleared on the host before it receives the pending child, record and
     * preferences key.
     */
    fun reportLoss() = with(host as ProfileSettingsFragment) {
        willReportLoss = false
        onEntryAction(
            pendingLossChild,
            pendingHealingRecord,
            preferencesKey,
        )
    }

    /**
     * updateSubmitEnabled runs first. If reading child then throws, the button is forced off,
     * overriding what updateSubmitEnabled set. Otherwise the header depends on whether a birth has
     * been reported.
     */
    private fun refreshSubmitText() {
        try {
            updateSubmitEnabled()
            val child = child
            statusText?.setText(
                if (child.hasReportedBirth) {
                    R.string.report_loss_header3
                } else {
                    R.string.report_loss_header2
                },
            )
        } catch (e: IllegalStateException) {
            submitButton?.isEnabled = false
        }
    }

    /**
     * The button is enabled only when progress is hidden and the group progress bar has no parent.
     * For example, with userVisible false and no progress bar yet, the button is enabled.
     */
    fun updateSubmitEnabled() {
        val enabled = !userVisible && !(
                healingRecordHolder?.progressBar?.run {
                    parent != null
                } ?: false)
        submitButton?.isEnabled = enabled
    }

    /**
     * Returns true when the warning is shown or already showing, and false when an account and
     * token exist. The tag lookup stops repeated calls from stacking dialogs, and the dialog type
     * 26 matches the code that the result callbacks handle.
     */
    fun showWarningIfNeeded(): Boolean {
        val profile = accountProfile

        val context = requireContext()
        val appContext = context.applicationContext
        val prompt = LmpPrompt(
            PreferenceManager.getDefaultSharedPreferences(appContext),
            LazyServiceFactory(appContext, 4),
        )

        return if (!profile.hasAccount() || !profile.hasAuthToken()) {
            val tag = KEY_LOSS_WARNING_MODE
            if (childFragmentManager.findFragmentByTag(tag) == null) {
                BaseDialogFragment().apply {
                    arguments = Bundle().apply {
                        putInt(
                            BaseDialogFragment.DIALOG_TYPE_KEY,
                            26,
                        )
                        putCharSequence(
                            BaseDialogFragment.DESCRIPTION_KEY,
                            context.getString(R.string.report_loss_warning_text),
                        )
                        putString(
                            BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                            context.getString(R.string.button_continue),
                        )
                        putString(
                            BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                            context.getString(R.string.button_nevermind),
                        )
                    }
                }.show(childFragmentManager, tag)
            }
            true
        } else {
            false
        }
    }

    /**
     * Only records the flag. The button state changes on the next updateSubmitEnabled call.
     */
    override fun setProgressVisible(visible: Boolean) {
        super.setProgressVisible(visible)
        userVisible = visible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            pendingLossChild = it.getParcelableCompat(
                KEY_PENDING_LOSS_CHILD,
                Child::class.java,
            )
            pendingHealingRecord = it.getParcelableCompat(
                KEY_PENDING_LOSS_HEALING_RECORD,
                MemoryRecord::class.java,
            )
        }

        // Creating the controller in onCreate rather than onViewCreated keeps its checked states
        // across view recreation. A fresh StateHolder is used when there is no saved state.
        val healingRecordHolder = GroupsLoadingController(this)
        this.healingRecordHolder = healingRecordHolder
        if (savedInstanceState != null) {
            // Restore holder's state.
            healingRecordHolder.adapter = savedInstanceState.getParcelableCompat(
                GroupsLoadingController.KEY_GROUPS_STATE,
                StateHolder::class.java,
            )
        } else {
            healingRecordHolder.adapter = StateHolder()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_loss, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.title).setText(R.string.report_loss)
        view.findViewById<TextView>(R.id.details).setText(R.string.delete_related_messages)
        view.findViewById<View>(R.id.button)
            .also { button ->
                submitButton = button
                button.setOnClickListener(this)
            }

        statusText = view.findViewById(R.id.header)

        // The !! depends on onCreate having run. Each new view gets its own container and a new
        // progress bar.
        val healingRecordHolder = healingRecordHolder!!.also {
            it.container = view.findViewById(R.id.lower_section)
            it.progressBar = ProgressBar(view.context)
        }

        with((host as ProfileSettingsFragment).lottieController) {
            showAnimation(
                R.raw.pregnancy_icon,
                null,
                MiscHelpers(
                    ImageView.ScaleType.CENTER_INSIDE,
                    20,
                    intArrayOf(
                        0,
                        view.resources.getDimensionPixelSize(R.dimen.report_loss_top_margin),
                        0,
                        0,
                    ),
                    false,
                ),
            )
        }

        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.free_settings_userdata_main_button_title)

        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())

        reportLossLoader = ReportLossLoader(
            this,
            requireContext(),
            androidx.loader.app.LoaderManager.getInstance(this),
        ).apply {
            section = "Update_profile"
            screen = "Settings"

            // Progress is shown only when a report is already running (its loader exists). The
            // callbacks are reattached to it either way.
            if (hasLoader(0)) {
                setProgressVisible(true)
            }
        }
        reportLossLoader!!.restartIfActive(0)

        // Loading runs after the loader setup, and refreshSubmitText runs last so the button
        // reflects both progress states.
        healingRecordHolder.loadGroups()

        refreshSubmitText()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()

        localBroadcastManager.registerReceiver(
            broadcastReceiver,
            IntentFilter(
                IntentActions.ERROR_ACTION,
            ),
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PENDING_LOSS_CHILD, pendingLossChild)
        outState.putParcelable(KEY_PENDING_LOSS_HEALING_RECORD, pendingHealingRecord)
        // The checked states are saved so a recreated fragment restores the user's group choices.
        outState.putParcelable(
            GroupsLoadingController.KEY_GROUPS_STATE,
            healingRecordHolder!!.adapter,
        )
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button) {
            // Everything in this block is skipped when the loader is null. If requireChild rejects
            // the child, the exception skips the remaining steps here, while the group handling
            // below still runs.
            reportLossLoader?.let { loader ->
                try {
                    val child = child
                    val profile = accountProfile
                    // The due date is stored as a user value before the two unsubscribe values are
                    // cleared.
                    profile.setUserValue(
                        "g_aj_report_a_loss",
                        profile.dueDate.toString(),
                    )
                    profile.setUserValue("rl_unsub_nl_duedate", null)
                    profile.setUserValue("rl_unsub_dd_duedate", null)

                    val appCtx = requireContext()
                    AcpPrompt.create(appCtx).dismiss()

                    val accountId = profile.rowId

                    // Deletes this account's pending due-date group join rows through the
                    // community provider. The next command does the same for newsletter
                    // subscriptions through the main provider, with sync.
                    ProviderBatchCommand(
                        "com.zennezo.provider.community",
                        arrayOf(
                            ContentProviderOperation
                                .newDelete(DueDateGroupsContract.contentUri)
                                .withSelection(
                                    "user_id=?",
                                    arrayOf(accountId.toString()),
                                )
                                .build(),
                        ),
                    ).apply {
                        logTag = "ClearPendingDueDateGroupJoinRecordsCommand"
                    }.execute(appCtx, null)

                    ProviderBatchWithSyncCommand(
                        "com.zennezo.provider",
                        arrayOf(
                            ContentProviderOperation
                                .newDelete(SubscriptionsNl.CONTENT_URI)
                                .withSelection(
                                    "user_id=?",
                                    arrayOf(accountId.toString()),
                                )
                                .build(),
                        ),
                    ).apply {
                        logTag = "ClearPendingNLSubscriptionRecordsCommand"
                    }.execute(appCtx, null)

                    // Passes the current child together with a copy marked not live to the update
                    // for request 0.
                    loader.startUpdate(
                        0,
                        presenter.authState.account,
                        child,
                        child.copy().apply {
                            isLive = false
                        },
                    )
                } catch (e: IllegalStateException) {
                }
            }
            // Leave the healing groups the user has checked.
            val holder = healingRecordHolder!!
            val context = requireContext()
            val groups = holder.groups
            val fragment = holder.host
            // Checked states are keyed by Objects.hash(groupId) and default to unchecked. For
            // example, 5 groups with 2 checked give the host skippedCount 3 and the 2 selected
            // groups. The leave command runs only when something is selected and an account
            // exists. A null or empty list reports 0 and null.
            if (groups != null && groups.isNotEmpty()) {
                val selected = ArrayList<Group2>(groups.size)
                for (group in groups) {
                    val state = holder.adapter!!
                    val hash = Objects.hash(group.groupId)
                    if (state.state.get(hash, false)) {
                        selected.add(group)
                    }
                }
                val skippedCount = groups.size - selected.size
                (fragment.host as ProfileSettingsFragment).onListUpdated(skippedCount, selected)
                val account = fragment.presenter.authState.account
                if (selected.isNotEmpty() && account != null) {
                    LeaveGroupsCommand(account, selected).execute(context, null)
                }
            } else {
                (fragment.host as ProfileSettingsFragment).onListUpdated(0, null)
            }
        }
    }

    companion object {
        /** The header animation's style on the loss screens (MemoryRecordHealingModeFragment). */
        @JvmStatic
        fun buildHeaderOptions(res: Resources): AnimatedHeaderHost.Options =
            AnimatedHeaderHost.Options.Builder()
                .setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setPadding(
                    intArrayOf(0, res.getDimensionPixelSize(R.dimen.report_loss_header_logo_view_top_padding), 0, 0),
                )
                .build()

        /**
         * Each key is prefixed with the class name to keep it unique, both as a saved-state key
         * and as a fragment tag.
         */
        val KEY_LOSS_WARNING_MODE =
            ReportLossFragment::class.java.name + ".REPORT_LOSS_WARNING_LOCAL_MODE"
        val KEY_PENDING_LOSS_CHILD =
            ReportLossFragment::class.java.name + ".PENDING_LOSS_CHILD"
        val KEY_PENDING_LOSS_HEALING_RECORD =
            ReportLossFragment::class.java.name + ".PENDING_LOSS_HEALING_MEMORY_RECORD"
    }

}
