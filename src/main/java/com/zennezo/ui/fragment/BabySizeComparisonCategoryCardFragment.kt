/*
 * Shows one pregnancy week's baby-size comparison as a horizontal week picker above a vertical
 * list of category cards. The week comes from saved state or the arguments. onViewCreated builds
 * the toolbar tinting, both lists, the due-date line and impression tracking, then applies the
 * current account through onAccountReady and starts loader 0 through initLoader. Account updates
 * change the status text, the due-date range and the adapter's default category and highlight;
 * loader results pass through CardsLoaderCallbacks into babySizes and the adapter. Either path can
 * end in updateCategoryHint, which keeps an indefinite snackbar up while the selected category is
 * disabled in the catalog's first section.
 */
package com.zennezo.ui.fragment

import app.account.AccountProfile
import androidx.appcompat.app.AppCompatActivity
import app.deeplink.CheckBoxTint
import app.feed.model.AccountSettings
import app.feed.ui.ViewClickDispatcher
import app.taskloader.Loader
import com.zennezo.utils.Outcome
import loader2.LoaderCallbacks
import loader2.LoaderManager
import loader2.LoaderManager2
import app.adapter2.BabySizesComparisonCategoryAdapter
import app.adapter2.WeekPickerAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat as ColorResources
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.R
import com.zennezo.ad.AdManager
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.ScrollOffsetProvider
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.PregnancyWeek
import app.imageloader.BitmapShaders
import impression.ElementImpressionTracker
import impression.createForFragment
import app.consent.util.IntentActions
import statebuilder.StateStoreBuilder
import app.loaders2.BabySizesLoader
import models.Catalog
import app.preferences.PreferencesAccess
import state.StateStore
import app.storage.CacheStore
import app.tracking4.ScreenSourceContext
import app.feed.ui.ProfileInfo
import app.feed.ui.StatusViews

/**
 * A [Fragment] showing baby size comparison card for a given week.
 */
class BabySizeComparisonCategoryCardFragment : BaseCallbackFragment(),
    ContentMarker,
    ScrollOffsetProvider,
    HeaderProvider,
    ResultListener {
    var appBarHelper: CollapsingToolbarTinter? = null
    var appBarLayout: AppBarLayout? = null
    var progressView: View? = null
    var statusText: TextView? = null
    var dueDateText: TextView? = null
    var cardsRecyclerView: RecyclerView? = null
    var cardsAdapter: BabySizesComparisonCategoryAdapter? = null
    var categoriesRecyclerView: RecyclerView? = null
    var categoriesAdapter: WeekPickerAdapter? = null
    /**
     * The week shown. It is saved under EXTRA_WEEK and feeds the loader arguments, the due-date
     * range and the tracking content stage.
     */
    var stageIndex = 0
    /**
     * Long.MIN_VALUE means no due date is known, and updateDueDateText then hides the line.
     * onAccountReady compares against it so the text is only rewritten when the date changes.
     */
    var dueDateMillis = Long.MIN_VALUE
    /**
     * Starts as "fruits", the same fallback onAccountReady uses when there is no account.
     * updateCategoryHint matches catalog item ids against it.
     */
    var selectedCategoryType = "fruits"
    /**
     * The catalog last applied. onLoadFinished skips a delivery that is this same instance.
     * Clearing it in onDestroyView lets a recreated view accept the same catalog again.
     */
    var babySizes: Catalog? = null
    /**
     * Created in onViewCreated. Until then updateDueDateText treats the due date as unavailable
     * and hides the line.
     */
    var dueDateFormatter: CacheStore? = null
    /**
     * Non-null only while the disabled-category message is showing, so updateCategoryHint never
     * stacks a second one.
     */
    var snackbar: CustomSnackbar? = null
    /**
     * Reset in onViewCreated and fetched lazily by initLoader for the current view.
     */
    var loaderManager: LoaderManager2? = null
    /**
     * Read from preferences with a default of true. The tooltip helper is only created when it is
     * set.
     */
    var tooltipEnabled = false
    /**
     * onResult with id 1 dismisses and clears it.
     */
    var tooltipPopup: PopupWindow? = null
    var tooltipHelper: FragmentMessageHandler? = null
    var impressionTracker: ElementImpressionTracker? = null
    /**
     * A single callbacks instance is handed to both initLoader and restartLoader, so results
     * always reach this fragment's fields.
     */
    val loaderCallbacks = CardsLoaderCallbacks(this)
    /**
     * Given to WeekPickerAdapter as its click listener for the week picker.
     */
    val categoryClickListener = com.google.firebase.crashlytics.internal.concurrency.b_2(this, 26)
    var actionBarHelper: ActionBarHelper? = null
    var activityCallbacks: CustomTabsProvider? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both hosts are looked up at attach time, so actionBarHelper is ready when onCreateView
        // sets up the toolbar.
        actionBarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
        activityCallbacks = CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes precedence over the arguments; onSaveInstanceState writes the week
        // under the same EXTRA_WEEK key.
        val bundle = savedInstanceState ?: requireArguments()
        stageIndex = bundle.getInt(IntentActions.EXTRA_WEEK)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the fragment framework adds the returned view to the
        // container.
        val root: View = inflater.inflate(R.layout.fr_layout_babysize_categories, container, false)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar is installed through the host first, and only then is the up indicator
        // replaced with a close icon. When the activity has no support action bar, the icon step
        // is skipped.
        actionBarHelper?.let { callbacks ->
            callbacks.setupToolbar(toolbar)
        }
        (requireActivity() as AppCompatActivity).supportActionBar
            ?.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Forces initLoader to fetch a LoaderManager again for this view instead of reusing one
        // from an earlier view.
        loaderManager = null
        val toolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val context = view.context
        // The tinter is also registered as the app bar's offset listener further down, and it is
        // removed again in onDestroyView.
        val helper = CollapsingToolbarTinter.attach(
            requireActivity(),
            toolbarLayout,
            toolbar,
            ColorResources.getColor(context, R.color.zenneZoColorPrimaryAlt),
            ColorResources.getColor(context, R.color.zenneZoSolidColorPrimaryAlt)
        )
        appBarHelper = helper
        // Stop tinting the title and keep the color of the current state
        if (helper.titleDirty) {
            helper.titleDirty = false
            val color = if (helper.collapsed) helper.collapsedColor else helper.expandedColor
            helper.toolbar.setTitleTextColor(color)
        }
        val weeksAdapter = WeekPickerAdapter(context, categoryClickListener)
        categoriesAdapter = weeksAdapter
        val weeksView = view.findViewById<RecyclerView>(2131427427)
        weeksView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        weeksView.adapter = weeksAdapter
        categoriesRecyclerView = weeksView
        // selectPosition gives -1 when the week is not in the picker. Scrolling happens only on a
        // fresh start, so a restored picker keeps its own scroll position.
        val position = weeksAdapter.selectPosition(stageIndex)
        if (savedInstanceState == null && position != -1) {
            weeksView.scrollToPosition(position)
        }
        progressView = view.findViewById(android.R.id.progress)
        statusText = view.findViewById(2131427426)
        dueDateText = view.findViewById(2131427993)
        dueDateFormatter = CacheStore(context, 4)
        // On a first creation dueDateMillis is still Long.MIN_VALUE, so the line stays hidden
        // until an account supplies a due date. On view recreation the previously known date is
        // reused.
        updateDueDateText(stageIndex, dueDateMillis)
        val appBar = view.findViewById<AppBarLayout>(R.id.app_bar)
        appBar.addOnOffsetChangedListener(helper)
        appBarLayout = appBar
        val imageLoader = BitmapShaders.getInstance(this)
        // Each ViewClickDispatcher routes one kind of card click to the fragment method named in
        // it: onSelectCategory, onLinkClick or onTrackSelectCategoryLink. The fragment itself is
        // passed as the last argument.
        val adapter = BabySizesComparisonCategoryAdapter(
            context,
            imageLoader,
            ViewClickDispatcher(2, this, BabySizeComparisonCategoryCardFragment::class.java, "onSelectCategory",
                "onSelectCategory(Landroid/view/View;Lmodels/Item;)V", 0, 7),
            ViewClickDispatcher(2, this, BabySizeComparisonCategoryCardFragment::class.java, "onLinkClick",
                "onLinkClick(Landroid/view/View;Ljava/lang/String;)V", 0, 8),
            ViewClickDispatcher(2, this, BabySizeComparisonCategoryCardFragment::class.java, "onTrackSelectCategoryLink",
                "onTrackSelectCategoryLink(Landroid/view/View;Ljava/lang/String;)V", 0, 9),
            this
        )
        // RecyclerView holds back restoring the list's scroll state until the adapter has items,
        // so the restored position survives the asynchronous catalog load.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        cardsAdapter = adapter
        tooltipEnabled = PreferencesAccess.getPreferences(context)
            .getBoolean("bs_category_card_change_tooltip_enabled", true)
        if (tooltipEnabled) {
            tooltipHelper = FragmentMessageHandler(this, 0)
        }
        val lm = object : LinearLayoutManager(context) {}
        val cardsView = view.findViewById<RecyclerView>(R.id.recycler)
        cardsView.layoutManager = lm
        // One dimension value is used as the spacing for CardSpacingDecoration between cards.
        val spacing = cardsView.resources.getDimensionPixelSize(2131165440)
        cardsView.addItemDecoration(CardSpacingDecoration(spacing))
        cardsView.adapter = adapter
        cardsRecyclerView = cardsView
        val coordinator = view.findViewById<ViewGroup>(R.id.coordinator_layout)
        ChildWidthAdjuster(coordinator).post()
        val tracking = tracker
        // From here the local tracker, the impression tracker, shadows the inherited tracker read
        // on the line above.
        val tracker = createForFragment(this, tracking)
        impressionTracker = tracker
        // cardsRecyclerView was assigned just above, so the non-null assertion holds here.
        CheckBoxTint.attach(tracker, cardsRecyclerView!!)
        // Applies the current account before the loader starts, so the adapter already has its
        // default category and highlight when the first catalog arrives.
        onAccountReady(currentRequest)
        initLoader()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the registration made in onViewCreated. The snackbar is dismissed here as well,
        // because it is attached to this view.
        appBarLayout?.removeOnOffsetChangedListener(appBarHelper)
        tooltipHelper?.release()
        babySizes = null
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onResume() {
        super.onResume()
        tooltipHelper?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the week is saved; the catalog is reloaded through the loader.
        outState.putInt(IntentActions.EXTRA_WEEK, stageIndex)
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val context = ScreenSourceContext(parentTrackingInfo)
        context.subSource = "homescreen"
        context.tactic = "baby_size_new"
        context.section = "preg"
        context.pageType = "stage_detail"
        context.contentStage = AdManager.buildContentStagePregnancyNoTrimester(stageIndex)
        context.formPage = "new_cards"
        return context
    }

    /**
     * Returns a color value, the light action-bar scroll background color, not a distance.
     */
    override fun getScrollOffset(): Int {
        return ColorResources.getColor(
            requireContext(),
            R.color.color_action_bar_scroll_background_light
        )
    }

    override fun getSubtitle(): String {
        return "Size_comparison"
    }

    override fun getDescription(): String {
        return "My_pregnancy"
    }

    override fun isScreenTrackable(): Boolean {
        // The screen is tracked only for a week that PregnancyWeek accepts as valid.
        return super.isScreenTrackable() && PregnancyWeek.isValidWeek(stageIndex)
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Size_comparison", "My_pregnancy", null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onAccountValidated(accountInfo: AccountProfile, settings: AccountSettings) {
        onAccountReady(accountInfo)
    }

    /**
     * Does nothing until onViewCreated has created the cards adapter. Without an account, the size
     * type falls back to "fruits" and the due date to Long.MIN_VALUE.
     */
    override fun onAccountReady(info: AccountProfile) {
        cardsAdapter?.let { adapter ->
            var sizeType = "fruits"
            var dueDate = Long.MIN_VALUE
            if (info.hasAccount()) {
                sizeType = info.getSizeType()
                dueDate = info.dueDate
            }
            val profileInfo = ProfileInfo.createWithContext(info, requireContext())

            statusText?.let { view ->
                val babyName = profileInfo.babyName
                // The named status needs both a due date and a non-empty baby name. Otherwise the
                // children count picks the wording: for example, ach_chcnt 2 gives the twins
                // string. With no account the count is 1, which gives the no-name string.
                val text = if (profileInfo.hasDueDate && !babyName.isNullOrEmpty()) {
                    getString(R.string.baby_sizes_comparison_card_status, babyName)
                } else {
                    var childrenCount = 1
                    if (info.hasAccount()) {
                        childrenCount = info.getInt(1, info.account, "ach_chcnt")
                    }
                    getString(
                        if (childrenCount > 1) R.string.baby_sizes_twins_comparison_card_status
                        else R.string.baby_sizes_comparison_card_status_no_name
                    )
                }
                view.text = text
            }

            // The due-date line is only recomputed when the account's date differs from the one
            // already shown.
            if (dueDateMillis != dueDate) {
                dueDateMillis = dueDate
                updateDueDateText(stageIndex, dueDate)
            }

            var changed = false
            // Rebuilds are switched off while the category and the highlight are updated. After
            // rebuildEnabled returns to true, one rebuild runs if either changed, followed by the
            // category-hint refresh.
            adapter.rebuildEnabled = false
            // The fragment's selection and the adapter's defaultCategoryKey are tracked
            // separately. The adapter is fed its current data again only when its own key differs.
            if (selectedCategoryType != sizeType) {
                selectedCategoryType = sizeType
                if (adapter.defaultCategoryKey != sizeType) {
                    adapter.defaultCategoryKey = sizeType
                    adapter.setData(adapter.babySize, adapter.items)
                    adapter.rebuildBlocks()
                    changed = true
                }
            }
            // The highlight is compared by equality against the newly built ProfileInfo.
            if (adapter.highlight != profileInfo) {
                adapter.highlight = profileInfo
                adapter.rebuildBlocks()
                changed = true
            }
            adapter.rebuildEnabled = true
            if (changed) {
                adapter.rebuildBlocks()
                updateCategoryHint()
            }
        }
    }

    /**
     * position is the week. The range comes from formatWeekRange(dueDate, week, 1). With no
     * formatter yet or no due date, the line is hidden.
     */
    fun updateDueDateText(position: Int, dueDate: Long) {
        val formatter = dueDateFormatter
        if (formatter != null && dueDate != Long.MIN_VALUE) {
            val dueDateText = formatter.formatWeekRange(dueDate, position, 1)
            this.dueDateText?.let { view ->
                view.text = dueDateText
                view.visibility = View.VISIBLE
            }
        } else {
            dueDateText?.visibility = View.GONE
        }
    }

    override fun getImageUrl(): String {
        return "stage_detail"
    }

    fun initLoader() {
        val request = currentRequest
        // Counts as twins when ach_chcnt is above 1; no account counts as 1. For example, a count
        // of 2 gives true.
        val isTwin =
            (if (request.hasAccount()) request.getInt(1, request.account, "ach_chcnt")
            else 1) > 1
        val args = Bundle(2)
        args.putInt(IntentActions.EXTRA_WEEK, stageIndex)
        args.putBoolean(TWINS_ONLY_KEY, isTwin)
        val lm = loaderManager ?: LoaderManager.getInstance(this).also { loaderManager = it }
        // A loader kept from before is restarted with the new arguments when its week or twins
        // flag no longer matches. Otherwise initLoader is called with the same id and callbacks.
        val loader = lm.getLoader(0) as BabySizesLoader?
        if (loader != null && (stageIndex != loader.week || loader.twinsOnly != isTwin)) {
            lm.restartLoader(0, args, loaderCallbacks)
        } else {
            lm.initLoader(0, args, loaderCallbacks)
        }
    }

    /**
     * Only the first section's items are checked, and the search stops at the first item whose id
     * matches. With no catalog, no sections or no match, the snackbar is left as it is.
     */
    fun updateCategoryHint() {
        babySizes?.let { catalog ->
            val sections = catalog.sections
            if (sections.isNotEmpty()) {
                val items = sections[0].items
                for (item in items) {
                    if (item.id == selectedCategoryType) {
                        if (!item.enabled) {
                            if (snackbar == null) {
                                val s = StatusViews.showMessage(
                                    R.string.babysizes_selected_category_disabled_message,
                                    BaseTransientBottomBar.LENGTH_INDEFINITE,
                                    0,
                                    requireView()
                                )
                                s.show()
                                snackbar = s
                            }
                        } else {
                            snackbar?.dismiss()
                            snackbar = null
                        }
                        return
                    }
                }
            }
        }
    }

    override fun getAuthFeature(): StateStore? {
        // The auth feature is a store built from these four keys.
        val builder = StateStoreBuilder(4)
        builder.add("m_msys")
        builder.add("ubs_type")
        builder.add("Name")
        builder.add("Birthdate")
        return builder.build()
    }

    override fun onResult(id: Int, args: Bundle?) {
        // Only id 1 is handled; results with other ids are ignored.
        when (id) {
            1 -> {
                tooltipPopup?.dismiss()
                tooltipPopup = null
            }
        }
    }

    override fun getLabel(): String {
        return "16c69ff33d164ba8bdd424a456ae508d"
    }

    override fun getLink(): String {
        return "baby_size"
    }

    /**
     * The cards' loader (id 0): the week's baby sizes (BabySizesLoader, twins only as the arguments
     * say). A loaded catalog's first section and its tags feed the adapter, as the legacy screen's
     * callbacks do; a failed load is destroyed so the next initLoader starts over.
     */
    class CardsLoaderCallbacks(val fragment: BabySizeComparisonCategoryCardFragment) : LoaderCallbacks {

        /**
         * Only id 0 is served, and anything else fails the require. The progress view is shown
         * while loading. The arguments must be the Bundle that initLoader built.
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
            require(id == 0) { "Unknown loader id $id" }
            fragment.progressView?.visibility = View.VISIBLE
            @Suppress("UNCHECKED_CAST")
            return BabySizesLoader(
                fragment.requireContext(),
                args!!.getInt(IntentActions.EXTRA_WEEK),
                args.getBoolean(TWINS_ONLY_KEY),
                false
            )
        }

        override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
            // A result delivered after the fragment has left its host is dropped.
            if (fragment.host == null) return
            fragment.progressView?.visibility = View.GONE
            // A failed outcome destroys loader 0 so the next initLoader creates a new one. Its
            // value, possibly null, is still applied below.
            val outcome = data as Outcome<*>
            if (outcome.exception != null) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
            }
            // The identical catalog instance delivered again changes nothing. If the adapter is
            // missing, the catalog is stored but not shown.
            val catalog = outcome.value as Catalog?
            if (fragment.babySizes === catalog) return
            fragment.babySizes = catalog
            val adapter = fragment.cardsAdapter ?: return
            // No catalog, or one without sections, empties the cards.
            val section = if (catalog != null && catalog.sections.isNotEmpty()) catalog.sections[0] else null
            adapter.babySize = section
            // Tags are only passed along with a section. Without one, both values are null.
            adapter.items = if (section != null) catalog!!.tags else null
            adapter.setData(adapter.babySize, adapter.items)
            adapter.rebuildBlocks()
            fragment.updateCategoryHint()
        }

        /**
         * The adapter keeps its last data when the loader is reset.
         */
        override fun onLoaderReset(loader: Loader<Any>) {
        }
    }

    /**
     * Keys are prefixed with the class name so they cannot clash with other extras in the same
     * Bundle.
     */
    companion object {
        /**
         * Set if the only twins are wanted
         */
        @JvmField
        val TWINS_ONLY_KEY =
            BabySizeComparisonCategoryCardFragment::class.java.name + ".TWINS_ONLY"
    }
}
