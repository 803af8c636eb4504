/*
 * A fragment that shows tool entries in a RecyclerView and routes their clicks to a feeding
 * tracker, history, a promo, a link list or a child picker. onCreate turns the ITEMS argument into
 * ToolType values and flags the baby tracker and journal. onViewCreated then builds the list,
 * restores the saved ChildSelection and may start loader 0 for tracker status and loader 1 for
 * journal mode. TrackerStatusCallbacks stores the loaded ChildSelection, whose non-null value
 * enables the tracker entry. The picker's result returns through onResultReceived. Both loaders
 * share the manager cached by obtainLoaderManager.
 */
package app.tools

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Child
import app.breastfeeding.JournalModeLoader
import app.helpers.getParcelableCompat
import app.consent.util.IntentActions
import app.decor.EdgeItemDecoration
import app.dialog.ChildActivitiesLoader
import app.dialog.ChildPickerDialog
import app.dialog.ChildSelection
import app.dialog.FeedingPromoFragment
import app.dialog2.ResultCallback
import app.feed.ui.SpacingItemDecoration3
import app.feed.ui.ViewClickDispatcher
import app.offers.FieldItemAnimator
import app.offers.OffersActionReference
import app.ovulation.ToolsAdapter
import app.registry2.ConfigRegistry
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.view.insets.setupRecyclerInsets
import com.zennezo.R
import com.zennezo.ui.LinkListWidgetActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.ConfigObserver
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.feeding.promo.FeedingPromoActivity
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.HeaderProvider
import com.zennezo.ui.fragment.GlobalWidgetFragment
import com.zennezo.ui.fragment.ResultListener
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.Outcome
import android.os.Parcelable
import androidx.loader.content.Loader

class ToolsFragment : BaseCallbackFragment(), HeaderProvider, ResultCallback, ResultListener {

    /**
     * Set when the items include MY_JOURNAL; only then does onViewCreated start loader 1.
     */
    private var hasJournal: Boolean = false
    /**
     * Null until onViewCreated, so every use goes through ?.
     */
    var adapter: ToolsAdapter? = null
    /**
     * A new handler is created on each view creation and released in onDestroyView.
     */
    private var childFragment: FragmentMessageHandler? = null
    private var recyclerView: RecyclerView? = null
    var customTabsProvider: CustomTabsProvider? = null
    /**
     * This cache is filled by obtainLoaderManager and cleared in onViewCreated.
     */
    private var loaderManager: LoaderManager? = null
    /**
     * onDestroy unregisters entryListener through this field; if no view was created, it is null
     * and the unregister is skipped.
     */
    var configRegistry: ConfigRegistry? = null
    /**
     * Set once in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var items: List<ToolType>
    private var screenViewTactic: String? = null
    /**
     * Written by TrackerStatusCallbacks and by state restore, and saved in onSaveInstanceState.
     * showChooseChildDialog does nothing while it is null.
     */
    var childrenFeedingStatus: ChildSelection? = null
    /**
     * Without a BABY_TRACKER item, requestEntries touches no loader.
     */
    private var hasBabyTracker: Boolean = false
    /** The tools config changed: the list's config overlay (SpacingItemDecoration3) is drawn anew. */
    private val entryListener = ConfigObserver { recyclerView?.invalidateItemDecorations() }
    private val trackerListener = TrackerStatusCallbacks(this)
    private val loaderCallbacks = MultiCallbacks(this, 29)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsProvider = CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // A missing list gives no items. A name that isn't a ToolType constant makes valueOf throw
        // IllegalArgumentException.
        val items = arguments.getStringArrayList(ITEMS_KEY)
            ?.mapTo(arrayListOf()) { ToolType.valueOf(it) }
            .orEmpty()
        this.items = items
        arguments.getInt(SCREEN_TYPE_KEY, 0)
        screenViewTactic = arguments.getString(SCREEN_VIEW_TACTIC_KEY)
        hasBabyTracker = items.any { it == ToolType.BABY_TRACKER }
        hasJournal = items.any { it == ToolType.MY_JOURNAL }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(2131624247, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        configRegistry?.logger?.unregister(entryListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragment?.release()
    }

    override fun onResume() {
        super.onResume()
        childFragment?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CHILDREN_FEEDING_STATUS_KEY, childrenFeedingStatus)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing the cache makes obtainLoaderManager fetch a manager again for this view.
        loaderManager = null
        childFragment = FragmentMessageHandler(this, 0)

        val registry = ConfigRegistry.getInstance().also {
            configRegistry = it
        }

        view.context.run {
            val padding = resources.getDimensionPixelSize(2131165440)
            // Inside run the receiver is a Context, so this assignment sets the fragment's
            // adapter. The two click references name onEntryClick and onTrackerActivityClick on
            // this fragment.
            adapter = ToolsAdapter(
                this,
                items,
                ViewClickDispatcher(2, this@ToolsFragment, ToolsFragment::class.java, "onEntryClick", "onEntryClick(Landroid/view/View;Lcom/zennezo/tools/Tools;)V", 0, 15),
                OffersActionReference(3, this@ToolsFragment, ToolsFragment::class.java, "onTrackerActivityClick", "onTrackerActivityClick(Landroid/view/View;Lcom/zennezo/tools/Tools;I)V", 0, 1)
            ).also {
                recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
                    layoutManager = LinearLayoutManager(this@run, RecyclerView.VERTICAL, false)
                    itemAnimator = FieldItemAnimator(2)
                    addItemDecoration(EdgeItemDecoration(padding, padding, 0, 54))
                    addItemDecoration(
                        SpacingItemDecoration3(
                            this@run,
                            this@run.resources.getDimensionPixelOffset(2131166640),
                            this@run.resources.getDimensionPixelOffset(2131166643),
                            registry
                        )
                    )
                    setupRecyclerInsets(this)
                    // Inside apply the receiver is the RecyclerView, so this sets the list's
                    // adapter, not the fragment's field.
                    adapter = it
                }
            }
        }
        // Registered on every view creation and unregistered in onDestroy. The listener's
        // recyclerView?. call tolerates a missing list.
        registry.logger.register(entryListener)

        if (savedInstanceState != null) {
            childrenFeedingStatus = savedInstanceState.getParcelableCompat(CHILDREN_FEEDING_STATUS_KEY, ChildSelection::class.java)
        }

        // Before any loader result arrives, a restored status enables the tracker entry right
        // away.
        adapter?.setBabyTrackerEnabled(childrenFeedingStatus != null)
        requestEntries()
        if (hasJournal) {
            val loaderManager = obtainLoaderManager()
            val args = Bundle(1).apply {
                putParcelable(IntentActions.EXTRA_ACCOUNT, account)
            }
            // The cast exposes the existing loader's account for the comparison below.
            val loader = loaderManager.getLoader<Any>(JOURNAL_MODE_LOADER_ID) as JournalModeLoader?
            // Reload only when the existing loader belongs to another account
            if (loader != null && loader.account != account) {
                loaderManager.restartLoader(JOURNAL_MODE_LOADER_ID, args, loaderCallbacks)
                return
            }
            // initLoader reuses a loader already registered under this id; otherwise it creates
            // one with these args.
            loaderManager.initLoader(JOURNAL_MODE_LOADER_ID, args, loaderCallbacks)
        }
    }

    override fun getTrackingInfo(): ScreenSourceContext =
        ScreenSourceContext(parentTrackingInfo).apply {
            subSource = "tools"
            section = "tools"
            pageType = "tools_landing"
            // Combines the argument tactic with the theme name for the current dark-mode state.
            tactic = FormatUtils.joinNonEmptyStrings(
                screenViewTactic,
                TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            )
        }

    override fun onAuthResultReceived(requestCode: Int, data: Bundle?) {
        childFragment?.sendWithBundle(requestCode, data)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    fun showChooseChildDialog(tactic: Int) {
        childrenFeedingStatus?.let { cfStatus ->
            val dialogManager = childFragmentManager
            // The tag check keeps a second picker from opening. Being non-cancelable, the dialog
            // requires a choice. The tactic stored with it is read back in onResultReceived.
            if (dialogManager.findFragmentByTag(DIALOG_CHOOSE_CHILD_TAG) == null) {
                val args = Bundle(2).apply {
                    putParcelableArrayList(
                        ChildPickerDialog.CHILDREN_KEY,
                        cfStatus.childrenFeedings.keys.mapTo(ArrayList<Parcelable>()) { it as Parcelable }
                    )
                    putInt(ACTIVITY_TYPE_KEY, tactic)
                }
                ChildPickerDialog().apply {
                    isCancelable = false
                    arguments = args
                }.show(dialogManager, DIALOG_CHOOSE_CHILD_TAG)
            }
        }
    }

    fun openFeedingPromo(tactic: Int) {
        val intent = Intent(requireContext(), FeedingPromoActivity::class.java).apply {
            data = FeedingPromoActivity.DEFAULT_PROMO_URI
            // A zero tactic adds no extras, so the promo opens without a target activity type.
            if (tactic != 0) {
                putExtras(
                    Bundle(1).apply {
                        putInt(FeedingPromoFragment.TARGET_ACTIVITY_TYPE_ARG, tactic)
                    }
                )
            }
        }
        startActivity(intent)
    }

    fun openLinkList(
        dialogFragment: Int,
        dialogType: Context,
        dialogClick: String,
        dialogPosition: String
    ) {
        // dialogFragment is a string resource ID used as the list title. The tool's link is the
        // list screen's fallback (opened when the list is empty), the tool's name its widget id
        // (GlobalWidgetFragment labels and tracks "Baby_product_tool" by it).
        val title = getString(dialogFragment)
        val extras = Bundle().apply {
            putString(GlobalWidgetFragment.FALLBACK_LINK_KEY, dialogClick)
            putString(IntentActions.EXTRA_TITLE, title)
            putBoolean(IntentActions.EXTRA_LINK_LIST_ENABLED, true)
            putString(IntentActions.INTENT_EXTRA_WIDGET_ID, dialogPosition)
        }
        // The activity is started from the passed Context, not from the fragment.
        dialogType.startActivity(Intent(dialogType, LinkListWidgetActivity::class.java).putExtras(extras))
    }

    fun requestEntries() {
        if (hasBabyTracker) {
            // Without an account the owner is -1. In that case the tracker entry is enabled as-is
            // and any loader 0 is destroyed.
            val ownerId = if (currentRequest.hasAccount()) currentRequest.rowId else -1L
            val loaderManager = obtainLoaderManager()
            if (ownerId != -1L) {
                val args = Bundle(1).apply {
                    putLong(IntentActions.EXTRA_OWNER_ID, ownerId)
                }
                // initLoader reuses an existing loader 0 if one is registered. Results arrive in
                // TrackerStatusCallbacks.
                loaderManager.initLoader(BABY_TRACKER_LOADER_ID, args, trackerListener)
                return
            }
            adapter?.setBabyTrackerEnabled(true)
            NavigationUtils.destroyLoader(loaderManager, BABY_TRACKER_LOADER_ID)
        }
    }

    fun openTrackerForEntry(child: Child, openCalendar: Int) {
        val intentBuilder = TrackerIntentBuilder()
        // The picker's tactic becomes the activity type. The extras carry the account row id and
        // the child's local id.
        intentBuilder.setActivityType(openCalendar)
        TrackerIntentBuilder.putTimeRange(
            intentBuilder.extras,
            currentRequest.rowId,
            child.localId
        )
        val intent = intentBuilder.buildIntent(requireContext())
        startActivity(intent)
    }

    fun openHistory(child: Child) {
        tracker.run {
            // The tap is tracked with this screen's description and subtitle before the history
            // intent is built.
            dispatchEvent(
                null,
                "Feeding_history_tap",
                buildScreenParams(this@ToolsFragment.description, this@ToolsFragment.subtitle)
            )
        }
        val intentBuilder = TrackerIntentBuilder()
        intentBuilder.setScreenType(16)
        TrackerIntentBuilder.putTimeRange(
            intentBuilder.extras,
            currentRequest.rowId,
            child.localId
        )
        val intent = intentBuilder.buildIntent(requireContext())
        startActivity(intent)
    }

    override fun onResultReceived(requestCode: Int, data: Bundle?) {
        if (requestCode == 35) {
            data?.let { inputArguments ->
                val tactic = childFragmentManager.findFragmentByTag(DIALOG_CHOOSE_CHILD_TAG)
                    ?.arguments
                    ?.getInt(ACTIVITY_TYPE_KEY, 0)
                    ?: 0
                // A result without a chosen child throws NullPointerException here.
                val child = inputArguments.getParcelableCompat(ChildPickerDialog.CHOSEN_CHILD_KEY, Child::class.java)!!
                if (tactic == 0) {
                    openHistory(child)
                } else {
                    openTrackerForEntry(child, tactic)
                }
            }
        }
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) {
    }

    override fun onResult(requestCode: Int, data: Bundle?) {
        if (requestCode == 49374) {
            // The tracker entry stays disabled until a loader result with a status arrives, or is
            // re-enabled at once when there is no account.
            adapter?.setBabyTrackerEnabled(false)
            requestEntries()
        }
    }

    fun obtainLoaderManager(): LoaderManager {
        // The first call stores LoaderManager.getInstance(this); later calls reuse it until
        // onViewCreated clears the cache.
        return loaderManager ?: run {
            LoaderManager.getInstance(this).also {
                loaderManager = it
            }
        }
    }

    override fun getLink(): String = "tools_landing"

    override fun getLabel(): String = "be208bf1eb944948bd3d7fea023a08bf"

    override fun getImageUrl(): String = "tool"

    /**
     * The baby tracker's entries (loader BABY_TRACKER_LOADER_ID): the owner's children with their
     * last feeding status (ChildActivitiesLoader in its tools mode 1, a ChildSelection: 1 opens the
     * one child's tracker, 2 the promo, 3 the child picker). The known status enables the tracker entry;
     * a failed load is destroyed.
     */
    class TrackerStatusCallbacks(val fragment: ToolsFragment) : LoaderManager.LoaderCallbacks<Any> {

        @Suppress("UNCHECKED_CAST")
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
            // Any id other than 0 throws IllegalArgumentException. args must be non-null, and
            // requestEntries always passes the owner id.
            require(id == BABY_TRACKER_LOADER_ID) { "Unknown loader id $id" }
            return ChildActivitiesLoader(
                fragment.requireContext(), 1, args!!.getLong(IntentActions.EXTRA_OWNER_ID)
            )
        }

        override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
            val outcome = data as Outcome<*>
            // A failed Outcome destroys the loader and leaves the previous status and the adapter
            // state untouched.
            if (outcome.exception != null) {
                NavigationUtils.destroyLoader(fragment.obtainLoaderManager(), loader.id)
                return
            }
            // A null value disables the tracker entry; a non-null one enables it and supplies the
            // picker's children.
            fragment.childrenFeedingStatus = outcome.value as ChildSelection?
            fragment.adapter?.setBabyTrackerEnabled(fragment.childrenFeedingStatus != null)
        }

        override fun onLoaderReset(loader: Loader<Any>) {
        }
    }

    companion object {
        /**
         * Every key and tag below is prefixed with the fully qualified class name.
         */
        private val className: String = ToolsFragment::class.java.name
        val DIALOG_CHOOSE_CHILD_TAG: String = "$className.DIALOG_CHOOSE_CHILD"
        /**
         * The ids must differ because both loaders live in the one manager returned by
         * obtainLoaderManager.
         */
        const val JOURNAL_MODE_LOADER_ID: Int = 1
        const val BABY_TRACKER_LOADER_ID: Int = 0
        val ITEMS_KEY: String = "$className.ITEMS"
        val SCREEN_TYPE_KEY: String = "$className.SCREEN_TYPE"
        val SCREEN_VIEW_TACTIC_KEY: String = "$className.SCREEN_VIEW_TACTIC"
        val ACTIVITY_TYPE_KEY: String = "$className.ACTIVITY_TYPE"
        val CHILDREN_FEEDING_STATUS_KEY: String = "$className.CHILDREN_FEEDING_STATUS"
    }
}
