/*
 * Shows one switch row for each journal reminder alarm type and keeps those rows in step with two
 * loaders. onViewCreated pairs each key with its switch view in holders, then starts loader 1 for
 * the current account. onResume starts loader 0 with the local user id, and account validation
 * repeats both steps, forcing loader 0 to restart. holders is filled in onViewCreated and emptied
 * in onDestroyView, so the helpers that walk it do nothing outside that span.
 */
package app.alarm.settings

import android.accounts.Account
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import app.account.AccountProfile
import app.breastfeeding.JournalModeLoader
import app.consent.util.IntentActions
import app.dialog2.ResultCallback
import app.feed.model.AccountSettings
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.CommonUtils

class JournalNotificationFragment : BaseNotificationPreferencesFragment(),
    ResultCallback {

    /** The reminder rows by key (ITEM_KEYS); FeedingDispatcher kind 21 shows them by journal mode. */
    internal val holders = SparseArray<AlarmItemViewHolder>(1)

    /** The journal mode loader 1 last delivered (JournalModeResponse.mode), 0 before that. */
    var journalMode = 0
    private var childCount = 0
    /**
     * Each holder gets itemToggleListener; accountLoaderCallbacks serve loader 0 and
     * loaderCallbacks serve loader 1.
     */
    private val itemToggleListener = LinearDuration(this, 22)
    private val accountLoaderCallbacks = MultiCallbacks(this, 21)
    private val loaderCallbacks = FeedingDispatcher(this, 21)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_journal_notification_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ITEM_KEYS and SWITCH_VIEW_IDS are paired by index and must have the same length: key 1
        // (the kick reminder's alarm type) goes with sw_breast_feeding and key 3 (prenatal) with sw_kicks.
        val keys = ITEM_KEYS
        var i = 0
        var idIndex = 0
        while (i < keys.size) {
            val pos = keys[i]
            val itemView = view.findViewById<View>(SWITCH_VIEW_IDS[idIndex])
            val holder = AlarmItemViewHolder(itemView, itemToggleListener)
            holders.put(pos, holder)
            i++
            idIndex++
        }
        val accountSettings = presenter.authState
        loadAccountSettings(accountSettings.account)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the holders so they no longer reference views of a destroyed layout; the next
        // onViewCreated rebuilds them.
        holders.clear()
    }

    override fun onResume() {
        super.onResume()
        loadSettings(false)
    }

    override fun onAccountValidated(accountInfo: AccountProfile, cached: AccountSettings) {
        loadAccountSettings(cached.account)
        loadSettings(true)
    }

    override fun onResultReceived(requestCode: Int, data: Bundle?) {
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) {
    }

    /**
     * Visibility is inverted here: true hides every row (GONE) and false shows them all; null
     * entries are skipped.
     */
    fun setHoldersVisible(isEnabled: Boolean) {
        for (i in 0 until holders.size()) {
            val holder = holders.valueAt(i)
            if (holder != null) {
                holder.itemView.visibility = if (!isEnabled) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Only holders whose checked value differs are changed, and their itemView enabled flag
     * follows that same value; rows that already match keep whatever enabled flag they had.
     */
    private fun setHoldersEnabled(enabled: Boolean) {
        for (i in 0 until holders.size()) {
            val holder = holders.valueAt(i)
            if (holder.isChecked != enabled) {
                holder.isChecked = enabled
                holder.itemView.isEnabled = enabled
            }
        }
    }

    /**
     * When loader 1 already exists for the same account, the rows are hidden and initLoader reuses
     * that loader. When there is no loader yet, initLoader creates one and the rows are left as
     * they are.
     */
    private fun loadAccountSettings(account: Account) {
        val lm = LoaderManager.getInstance(this)

        // Restart the loader when it belongs to another account
        val childInfoLoaderArgs = Bundle(1)
        childInfoLoaderArgs.putParcelable(IntentActions.ACCOUNT_EXTRA, account)
        val loader = lm.getLoader<Any>(1) as JournalModeLoader?
        if (loader != null) {
            val currentActiveState = loader.account
            if (currentActiveState != account) {
                lm.restartLoader(
                    1,
                    childInfoLoaderArgs,
                    loaderCallbacks
                )
                return
            }
        }
        if (loader != null) {
            setHoldersVisible(true)
        }
        lm.initLoader(1, childInfoLoaderArgs, loaderCallbacks)
    }

    /**
     * onResume passes false and onAccountValidated passes true; the local user id is the only
     * argument, and loader 0 results go to accountLoaderCallbacks.
     */
    private fun loadSettings(forceLoad: Boolean) {
        val lm = LoaderManager.getInstance(this)
        val args = Bundle(1)
        val localUserId = presenter.authState.userId
        args.putLong(IntentActions.USER_ID_EXTRA, localUserId)
        // A forced load restarts loader 0, as the account-change paths do. Otherwise it is initialised,
        // after unchecking and disabling every switch if loader 0 already exists.
        if (forceLoad) {
            lm.restartLoader(0, args, accountLoaderCallbacks)
        } else {
            if (lm.getLoader<Any>(0) != null) {
                setHoldersEnabled(false)
            }
            lm.initLoader(0, args, accountLoaderCallbacks)
        }
    }

    override fun getLink(): String {
        return "manage_journal_notifications"
    }

    override fun getLabel(): String {
        return "Journal_reminders"
    }

    override fun getSubtitle(): String {
        return "0ab61dae5b704e0fa342190c70fd3aa2"
    }

    override fun getImageUrl(): String {
        return "settings"
    }

    override fun getChannelIds(): Array<String> {
        return arrayOf("ch_0")
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val screenSourceContext = ScreenSourceContext(parentTrackingInfo)
        screenSourceContext.subSource = "settings"
        screenSourceContext.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        screenSourceContext.section = "settings"
        screenSourceContext.pageType = "manage_journal_notifications"
        screenSourceContext.pageId = "manage_journal_notifications"
        return screenSourceContext
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    companion object {
        /**
         * These are the alarm types of the reminder rows; a duplicate key would overwrite its
         * holder in the SparseArray.
         */
        private val ITEM_KEYS = intArrayOf(
            1,
            3
        )
        private val SWITCH_VIEW_IDS = intArrayOf(
            R.id.sw_breast_feeding, R.id.sw_kicks
        )
    }
}
