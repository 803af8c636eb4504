/*
 * Lists the reply, comment and bookmark community notification types in a RecyclerView and sends
 * the user's opt-in or opt-out choices through loaders. onViewCreated builds the FeedAdapter, and
 * each onResume or permission-state change calls reloadNotificationSettings. That method refreshes
 * the adapter's items and state, then restarts loader 0 with the account and user id. A toggle
 * result arriving in onAuthResultReceived updates the matching row, then saveNotificationSetting
 * restarts loader 1 with a NotificationSettings built by buildNotificationType. enabledStates is
 * shared by both paths and drives the host activity's menu item visibility, while the adapter's
 * initialState survives recreation through the saved instance state.
 */
package app.alarm.settings

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.NotificationSettings
import app.decor.InsetDividerDecoration2
import app.decor.SpacingItemDecoration
import app.decoration.ListItemDecoration
import app.dialog2.ResultCallback
import app.feeding.list.FeedAdapter
import app.feeding.tooltip.LazyServiceFactory
import app.helpers.AppHelpers
import app.tasks.PreferenceStore
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.view.insets.setupRecyclerInsets
import com.zennezo.R
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.fragment.FragmentCallbacks
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.FeedState

/**
 * Shows list of community notification and handles opt-in or opt-out
 */
class CommunityNotificationsFragment : BaseNotificationPreferencesFragment(),
    ResultCallback {
    /**
     * Null until onViewCreated; reloadNotificationSettings skips its adapter refresh while it is
     * null, but onAuthResultReceived assumes it is set.
     */
    var adapter: FeedAdapter? = null
    /**
     * Maps a position to a boolean; in this class slot 0 is written on reload and slot 1 on save,
     * and setItemChecked reads every slot to decide menu visibility.
     */
    private val enabledStates = SparseBooleanArray()
    /**
     * Given to FeedAdapter as its listener, and clicked again from onResultReceived for request
     * code 36.
     */
    private val actionListener = MultiCallbacks(this, 20)
    /**
     * Shared by loader 0 (reload) and loader 1 (save).
     */
    private val loaderCallbacks = FragmentCallbacks(this, 5)
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var preferenceStore: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        val appContext = context.applicationContext
        val preferences = B1.a_2.x(appContext)
        val serviceFactory = LazyServiceFactory(appContext, 2)
        // Must be assigned here, before saveNotificationSetting can run, because it is lateinit
        // and that method reads and writes its preferences.
        preferenceStore = PreferenceStore(preferences, serviceFactory)
        B1.a_2.x(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_recycler_view, container, false)
        // The layout must hold a RecyclerView with id android.R.id.list, or this cast fails.
        recyclerView = view.findViewById<View>(android.R.id.list) as RecyclerView
        return view
    }

    override fun getLink(): String {
        return "manage_community_notifications"
    }

    override fun getLabel(): String {
        return "Settings"
    }

    override fun getDescription(): String {
        return "Update_profile"
    }

    override fun getSubtitle(): String {
        return "8dc163d8f66a4041abdaa37e26c31a38"
    }

    override fun getImageUrl(): String {
        return "settings"
    }

    override fun getChannelIds(): Array<String> {
        return arrayOf("ch_1")
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        // Builds a fresh context on every call from the parent context, with the tactic taken from
        // the current dark-mode setting.
        val screenSourceContext = ScreenSourceContext(parentTrackingInfo)
        screenSourceContext.subSource = "settings"
        screenSourceContext.tactic =
            TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        screenSourceContext.section = "settings"
        screenSourceContext.pageType = "manage_community_notifications"
        screenSourceContext.pageId = "manage_community_notifications"
        return screenSourceContext
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as androidx.appcompat.app.AppCompatActivity
        // The cast above requires an AppCompatActivity host, and the !! throws if that host has no
        // support action bar.
        val actionBar = activity.supportActionBar!!
        actionBar.setTitle(R.string.manage_comm_notifications)

        val context = requireContext()
        recyclerView.addItemDecoration(SpacingItemDecoration(context))
        recyclerView.addItemDecoration(InsetDividerDecoration2(context))
        recyclerView.addItemDecoration(ListItemDecoration(context, 18))
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        setupRecyclerInsets(recyclerView)
        // With no animator, the rows produced by rebuildRows appear without change animations.
        recyclerView.itemAnimator = null

        // Reads back the state that onSaveInstanceState stored under PERMISSIONS_STATE_EXTRA; it
        // is null on a first creation.
        val savedState = if (savedInstanceState != null) {
            AppHelpers.getParcelableCompat(
                savedInstanceState,
                PERMISSIONS_STATE_EXTRA,
                FeedState::class.java
            )
        } else {
            null
        }
        val feedAdapter = FeedAdapter(context, savedState, actionListener)
        adapter = feedAdapter
        recyclerView.adapter = feedAdapter
    }

    override fun onResume() {
        super.onResume()
        reloadNotificationSettings()
    }

    override fun onPermissionStateChanged(state: FeedState?) {
        super.onPermissionStateChanged(state)

        reloadNotificationSettings()
    }

    /**
     * Compares a freshly built item list and the current state with what the adapter holds, and
     * calls rebuildRows only when either one differs, so an unchanged resume skips the rebuild.
     * Marking slot 0 and restarting loader 0 happen even while the adapter is null.
     */
    private fun reloadNotificationSettings() {
        val adapter = adapter
        if (adapter != null) {
            var needToRebuild = false
            // A null manager gives a null state; any non-null value must be a FeedState or the
            // cast throws.
            val notificationState = oneTrustManager?.d as FeedState?

            // Invoke this to assign the new item list
            val notificationPreferences = buildNotificationTypes()
            // The lists are compared with equals, so the adapter only receives the new list when
            // its contents differ.
            if (adapter.items != notificationPreferences) {
                needToRebuild = true
                adapter.items = notificationPreferences
            }
            if (adapter.state != notificationState) {
                needToRebuild = true
                // initialState is set only while it is still null, so it keeps the earliest state
                // as a baseline while state follows later changes; for example, states A then B
                // leave initialState A and state B.
                if (adapter.initialState == null) {
                    adapter.initialState = notificationState
                }
                adapter.state = notificationState
                // The notice shows only for a non-null state that is enabled.
                adapter.showNotice = notificationState != null && notificationState.isEnabled
            }
            if (needToRebuild) {
                adapter.rebuildRows()
            }
        }
        setItemChecked(0, true)
        // Sized for exactly the two extras put below.
        val args = Bundle(2)
        val account = presenter.authState.account
        args.putParcelable(ACCOUNT_EXTRA, account)
        val userId = presenter.authState.lastUpdated
        args.putLong(USER_ID_EXTRA, userId)
        // restartLoader discards any earlier loader 0, so the new account and user id are always
        // the ones used.
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, args, loaderCallbacks)
    }

    /**
     * Stores isChecked for pos, then ORs every stored value, so the result is true as soon as any
     * slot holds true; for example, {0: false, 1: true} gives true. Only a BaseMenuActivity host
     * receives the result, as its menu item visibility.
     */
    fun setItemChecked(pos: Int, isChecked: Boolean) {
        val states = enabledStates
        states.put(pos, isChecked)
        var allItemsAreDisabled = false
        val size = states.size()
        for (i in 0 until size) {
            allItemsAreDisabled = allItemsAreDisabled or states.valueAt(i)
        }
        val activity = requireActivity()
        if (activity is BaseMenuActivity) {
            activity.setMenuItemVisible(allItemsAreDisabled)
        }
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) {}
    /**
     * Only request code 36 with a live view replays a click on actionListener; other codes, and
     * results arriving after the view is gone, are ignored.
     */
    override fun onResultReceived(requestCode: Int, data: Bundle?) {
        val view = getView()
        if (requestCode == 36 && view != null) {
            actionListener.onClick(view)
        }
    }

    /**
     * Turns both prompt flags off; because missing keys read as true, the first call always writes
     * them and later calls find both false and skip the write. It then marks slot 1 and restarts
     * loader 1 with the account, the setting and the user id.
     */
    fun saveNotificationSetting(setting: NotificationSettings) {
        val prefs = preferenceStore.preferences
        if (prefs.getBoolean("cnp_prompt_enabled_initial", true) ||
            prefs.getBoolean("cnp_prompt_enabled_repeat", true)
        ) {
            val editor = preferenceStore.preferences.edit()
            editor.putBoolean("cnp_prompt_enabled_initial", false)
            editor.putBoolean("cnp_prompt_enabled_repeat", false)
            editor.apply()
        }
        setItemChecked(1, true)
        val args = Bundle(3)
        val settings = presenter.authState
        val account = settings.account
        args.putParcelable(ACCOUNT_EXTRA, account)
        args.putParcelable(SETTINGS_EXTRA, setting)
        val userId = settings.lastUpdated
        args.putLong(USER_ID_EXTRA, userId)
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(1, args, loaderCallbacks)
    }

    /**
     * Handles only request code 1. The row whose key matches and whose enabled value differs from
     * isChecked is flipped and the rows are rebuilt; if no such row exists that step is skipped.
     * The save is sent in every case, a missing type throws at the !!, and an unknown type throws
     * in buildNotificationType.
     */
    override fun onAuthResultReceived(requestCode: Int, data: Bundle) {
        if (requestCode == 1) {
            val notificationType = data.getString(NOTIFICATION_TYPE_EXTRA)
            val isChecked = data.getBoolean(IS_CHECKED_EXTRA)
            // Throws if a result arrives before onViewCreated has created the adapter.
            val preferences = adapter!!.items
            if (preferences != null) {
                val preference: NotificationPreference? = preferences.firstOrNull {
                        (it.key == notificationType) && it.enabled != isChecked
                    }
                if (preference != null) {
                    preference.enabled = isChecked

                    adapter?.let {
                        if (it.items != preferences) {
                            it.items = preferences
                        }
                        it.rebuildRows()
                    }
                }
            }
            val notificationSettings = buildNotificationType(notificationType!!, isChecked)
            saveNotificationSetting(notificationSettings)
        }
    }

    /**
     * Returns a new list on each call, in the fixed order reply, comment, bookmarks. Its keys must
     * match the ones buildNotificationType accepts, and the first argument is null for every
     * entry.
     */
    fun buildNotificationTypes(): ArrayList<NotificationPreference> {
        val notificationPreferences = ArrayList<NotificationPreference>(3)
        notificationPreferences.add(
            NotificationPreference(
                null,
                "reply",
                getString(R.string.reply_notifications_title),
                getString(R.string.reply_notifications_description)
            )
        )
        notificationPreferences.add(
            NotificationPreference(
                null,
                "comment",
                getString(R.string.comment_notifications_title),
                getString(R.string.comment_notifications_description)
            )
        )
        notificationPreferences.add(
            NotificationPreference(
                null,
                "bookmarks",
                getString(R.string.bookmark_notifications_title),
                getString(R.string.bookmark_notifications_description)
            )
        )
        return notificationPreferences
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only initialState is saved, not the current state; nothing is written when there is no
        // adapter.
        adapter?.let {
            outState.putParcelable(
                PERMISSIONS_STATE_EXTRA,
                it.initialState
            )
        }
    }

    companion object {
        /**
         * Each key is prefixed with the class name, so it cannot clash with same-named extras from
         * other classes in a shared bundle.
         */
        val ACCOUNT_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".ACCOUNT"
        val USER_ID_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".USER_ID"
        val SETTINGS_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".SETTINGS"
        val NOTIFICATION_TYPE_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".COMMUNITY_NOTIFICATION_TYPE"
        val IS_CHECKED_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".IS_CHECKED"
        private val PERMISSIONS_STATE_EXTRA =
            CommunityNotificationsFragment::class.java.name + ".NOTIFICATIONS_PERMISSIONS_STATE"

        /**
         * Sets only the field for the given type, with the value inverted: checked gives 0 and
         * unchecked gives 1. For example, ("comment", false) gives comment = 1. Other fields keep
         * NotificationSettings' defaults, and any other type throws IllegalArgumentException.
         */
        fun buildNotificationType(
            notificationType: String,
            isChecked: Boolean
        ): NotificationSettings {
            return when (notificationType) {
                "reply" -> {
                    val response = NotificationSettings()
                    response.reply = if (!isChecked) 1 else 0
                    response
                }

                "comment" -> {
                    val response = NotificationSettings()
                    response.comment = if (!isChecked) 1 else 0
                    response
                }

                "bookmarks" -> {
                    val response = NotificationSettings()
                    response.bookmarks = if (!isChecked) 1 else 0
                    response
                }

                else -> throw IllegalArgumentException("Unsupported community notification type: $notificationType")
            }
        }
    }
}
