/*
 * Shows a pregnancy week's baby-size comparison as one list backed by FoodListAdapter, whose item
 * closest to the centre becomes the selected one. onCreate reads the week, the optional focus
 * category and the cards-UI flag from the arguments, restores the active position and focus from
 * saved state, and takes the selected category from the current request's size type. onViewCreated
 * sets up toolbar tinting, the list with its ActiveItemScrollHelper and the adapter filtered to
 * that category. It then starts or restarts loader 0 with the week and twins flag through
 * FragmentCallbackHolder. updateCategoryHint keeps an indefinite snackbar up while the selected
 * category is disabled, and indexOfCategory finds a category's position among the displayed items.
 */
package com.zennezo.ui.fragment

import app.adapter2.FoodListAdapter
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.build.FeatureFlags
import androidx.core.content.ContextCompat as ColorResources
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.R
import com.zennezo.ad.AdManager
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.ActiveItemScrollHelper
import com.zennezo.ui.ScrollOffsetProvider
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyWeek
import app.account.AccountProfile
import app.imageloader.BitmapShaders
import app.view.insets.edgeToEdgeImpl
import app.view.insets.setupRecyclerInsets
import app.consent.util.IntentActions
import app.loaders2.BabySizesLoader
import models.Catalog
import models.Item
import app.tracking4.ScreenSourceContext
import app.feed.ui.SpacingItemDecoration
import app.feed.ui.StatusViews

/**
 * A [Fragment] showing baby size comparison for a given week.
 */
open class BabySizeComparisonLegacyFragment : BaseCallbackFragment(),
    ContentMarker, ActiveItemScrollHelper.OnActiveItemChangedListener,
    ScrollOffsetProvider {
    var appBarLayout: AppBarLayout? = null
    var snackbarParent: ViewGroup? = null
    var progressView: View? = null
    var recyclerView: RecyclerView? = null
    @JvmField var adapter: FoodListAdapter? = null
    var scrollListener: ActiveItemScrollHelper? = null
    var stageIndex = 0
    /**
     * Comes from the arguments on a fresh start and from saved state after that, and it is saved
     * again in onSaveInstanceState.
     */
    var focusCategoryType: String? = null
    /**
     * The "fruits" default is replaced in onCreate by the current request's size type.
     */
    var selectedCategoryType: String? = "fruits"
    var babySizes: Catalog? = null
    /**
     * -1 on a fresh start; otherwise the scroll helper's active position as saved.
     */
    var savedActivePosition = 0
    var snackbar: CustomSnackbar? = null
    /**
     * null when the arguments carry no flag, in which case getTrackingInfo leaves formPage unset.
     */
    var cardsUiEnabled: Boolean? = null
    /**
     * The loader callbacks go to the loader manager in onViewCreated. The click dispatcher becomes
     * the adapter's listener, and the scroll callback becomes the scroll helper's listener.
     */
    val loaderCallbacks = FragmentCallbackHolder(this, 3)
    val categoryClickListener = FeedingDispatcher(this, 3)
    val scrollCallback = androidx.appcompat.view.menu.n_2(this, 29)
    var actionBarHelper: ActionBarHelper? = null
    var appBarHelper: CollapsingToolbarTinter? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionBarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read even on restore, because the week and the cards-UI flag are not
        // saved in the instance state.
        val bundle = requireArguments()
        if (savedInstanceState == null) {
            savedActivePosition = -1
            focusCategoryType = bundle.getString(FOCUS_CATEGORY_TYPE_KEY)
        } else {
            savedActivePosition =
                savedInstanceState.getInt(SAVED_ACTIVE_SIZE_POSITION_KEY)
            focusCategoryType = savedInstanceState.getString(FOCUS_CATEGORY_TYPE_KEY)
        }
        stageIndex = bundle.getInt(IntentActions.EXTRA_WEEK)
        // containsKey tells a missing flag apart from an explicit false.
        cardsUiEnabled = if (bundle.containsKey(IS_CARDS_UI_ENABLED_KEY)) {
            bundle.getBoolean(IS_CARDS_UI_ENABLED_KEY)
        } else {
            null
        }
        selectedCategoryType = currentRequest.getSizeType()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fr_layout_feed, container, false)
        val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
        // actionBarHelper is set in onAttach, which runs before onCreateView.
        actionBarHelper!!.setupToolbar(toolbar)
        return root
    }

    /**
     * Acts only when the edge-to-edge flag is on. It reads the fragment's current view rather than
     * the root parameter, and it does nothing unless that view's app bar is an AppBarLayout.
     */
    override fun applyInsets(root: View) {
        if (FeatureFlags.EDGE_TO_EDGE) {
            val view = view
            val abar = view?.findViewById<View>(R.id.app_bar)
            if (abar is AppBarLayout) {
                edgeToEdgeImpl.onAppBarAttached(abar)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // scrollListener and appBarLayout are assigned in onViewCreated, and the non-null
        // assertions here rely on it. The scroll helper is removed from the same RecyclerView it
        // was built with.
        val listener: RecyclerView.OnScrollListener = scrollListener!!
        scrollListener!!.recyclerView.removeOnScrollListener(listener)
        appBarLayout!!.removeOnOffsetChangedListener(appBarHelper)
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The scroll helper's current active position is saved so onCreate can restore it as
        // savedActivePosition.
        var activePosition = scrollListener!!.activePosition
        outState.putInt(SAVED_ACTIVE_SIZE_POSITION_KEY, activePosition)
        outState.putString(FOCUS_CATEGORY_TYPE_KEY, focusCategoryType)
    }

    override fun onAccountReady(info: AccountProfile) {
        // A changed account only refreshes the list while the fragment is attached.
        if (host != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        val context = ScreenSourceContext(parentTrackingInfo)
        context.subSource = "homescreen"
        context.tactic = "baby_size_old"
        context.section = "preg"
        context.pageType = "stage_detail"
        context.contentStage = AdManager.buildContentStagePregnancyNoTrimester(stageIndex)
        cardsUiEnabled?.let {
            // With the flag set, formPage records which layout was requested: "new_cards" for
            // true, "old_circle" for false.
            context.formPage = if (it) "new_cards" else "old_circle"
        }
        return context
    }

    /**
     * Returns the action-bar scroll background color as a color value.
     */
    override fun getScrollOffset(): Int {
        return ColorResources.getColor(
            requireContext(),
            R.color.color_action_bar_scroll_background
        )
    }

    override fun getSubtitle(): String {
        return "Size_comparison"
    }

    override fun getDescription(): String {
        return "My_pregnancy"
    }

    override fun getImageUrl(): String {
        return "stage_detail"
    }

    override fun isScreenTrackable(): Boolean {
        return super.isScreenTrackable() && PregnancyWeek.isValidWeek(stageIndex)
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(activity, "Size_comparison", "My_pregnancy", null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarLayout = view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val context = view.context
        val helper = CollapsingToolbarTinter.attach(
            requireActivity(),
            toolbarLayout,
            toolbar,
            ColorResources.getColor(context, R.color.zenneZoColorPrimaryAlt),
            ColorResources.getColor(context, R.color.zenneZoSolidColorPrimaryAlt)
        ).also {
            appBarHelper = it
        }
        // Stop tinting the title and keep the color of the current state
        if (helper.titleDirty) {
            helper.titleDirty = false
            val color = if (helper.collapsed) helper.collapsedColor else helper.expandedColor
            helper.toolbar.setTitleTextColor(color)
        }
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.app_bar)
        this.appBarLayout = appBarLayout
        appBarLayout.addOnOffsetChangedListener(helper)
        val fragmentContainer = view.findViewById<View>(R.id.fragment_container)
        edgeToEdgeImpl.setSelectedState(fragmentContainer, true)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        this.recyclerView = recyclerView
        // The helper wraps the list and reports the active item through scrollCallback.
        val scrollListener = ActiveItemScrollHelper(recyclerView)
        scrollListener.listener = scrollCallback
        this.scrollListener = scrollListener
        val imageLoader = BitmapShaders.getInstance(this)
        val adapter = FoodListAdapter(context, imageLoader,
            stageIndex)
        this.adapter = adapter
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        setupRecyclerInsets(recyclerView)
        adapter.updating = true
        adapter.listener = categoryClickListener
        progressView = view.findViewById(android.R.id.progress)
        snackbarParent = view.findViewById(R.id.coordinator_layout)
        // TextUtils.equals also treats two nulls as equal, so filtering runs only when the
        // adapter's category actually differs.
        if (!TextUtils.equals(adapter.category, selectedCategoryType)) {
            adapter.category = selectedCategoryType
            adapter.filterItems()
        }
        // snackbarParent was looked up just above, from the coordinator layout.
        val adjuster = ChildWidthAdjuster(snackbarParent!!)
        adjuster.post()
        val request = currentRequest
        // Same twins rule as the card screen: ach_chcnt above 1, with no account counting as 1.
        val isTwin =
            (if (request.hasAccount()) request.getInt(1, request.account, "ach_chcnt")
            else 1) > 1
        val args = Bundle(2)
        args.putInt(IntentActions.EXTRA_WEEK, stageIndex)
        args.putBoolean(TWINS_ONLY_KEY, isTwin)
        // The loader manager the callbacks destroy a failed loader on (b = getLoader, c = initLoader,
        // d = restartLoader).
        val loaderManager = loader2.LoaderManager.getInstance(this)
        // A leftover loader for another week or twins flag is restarted with the new arguments;
        // otherwise initLoader is used.
        val loader = loaderManager.getLoader(0) as BabySizesLoader?
        if (loader != null && (stageIndex != loader.week || loader.twinsOnly != isTwin)) {
            loaderManager.restartLoader(0, args, loaderCallbacks)
        } else {
            loaderManager.initLoader(0, args, loaderCallbacks)
        }
    }

    /**
     * Checks only the first section's items and stops at the first id match. A disabled match
     * shows one indefinite snackbar on the fragment's view, and an enabled match dismisses any
     * snackbar showing.
     */
    fun updateCategoryHint() {
        val bs = babySizes
        if (bs != null) {
            val sections = bs.sections
            if (!sections.isEmpty()) {
                val items = sections[0].items
                for (item in items) {
                    if (item.id == selectedCategoryType) {
                        if (!item.enabled) {
                            if (snackbar == null) {
                                val s = StatusViews.showMessage(
                                    R.string.babysizes_selected_category_disabled_message,
                                    BaseTransientBottomBar.LENGTH_INDEFINITE,
                                    0,
                                    view
                                )
                                s.show()
                                snackbar = s
                            }
                        } else {
                            if (null != snackbar) {
                                snackbar!!.dismiss()
                                snackbar = null
                            }
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * The carousel's centred item (reported by the scroll helper through scrollCallback, or chosen by
     * the catalog load) becomes the adapter's selected item: the one it enlarges and makes clickable.
     * The endless list repeats the items, so its positions wrap onto them as the adapter binds.
     */
    override fun onActiveItemPositionChanged(position: Int) {
        // Positions wrap onto the displayed items. For example, with 5 items, position 12 selects
        // item 12 % 5 = 2. An empty list or a negative position is ignored, and the list is
        // refreshed only when the selected id changes.
        val adapter = adapter ?: return
        val count = adapter.displayItems.size
        if (count == 0 || position < 0) return
        val item = adapter.displayItems[position % count] as Item
        if (!TextUtils.equals(adapter.selectedId, item.id)) {
            adapter.selectedId = item.id
            adapter.notifyDataSetChanged()
        }
    }

    // Settling on the item already selected changes nothing.
    override fun onActiveItemCentered() {}

    override fun getLabel(): String {
        return "16c69ff33d164ba8bdd424a456ae508d"
    }

    override fun getLink(): String {
        return "baby_size"
    }

    companion object {
        @JvmField
        val SAVED_ACTIVE_SIZE_POSITION_KEY =
            BabySizeComparisonLegacyFragment::class.java.name + ".SAVED_ACTIVE_SIZE_POSITION"

        /**
         * Set if the only twins are wanted
         */
        @JvmField
        val TWINS_ONLY_KEY =
            BabySizeComparisonLegacyFragment::class.java.name + ".TWINS_ONLY"

        /**
         * The category type we want to focus
         */
        @JvmField
        val FOCUS_CATEGORY_TYPE_KEY =
            BabySizeComparisonLegacyFragment::class.java.name + ".FOCUS_CATEGORY_TYPE"

        @JvmField
        val IS_CARDS_UI_ENABLED_KEY =
            BabySizeComparisonLegacyFragment::class.java.name + ".IS_CARDS_UI_ENABLED"

        /**
         * Scans displayItems in order and returns the first position whose id matches. For
         * example, with ids fruits then veg, "veg" gives 1. A null or empty id, or no match, gives
         * -1.
         */
        @JvmStatic
        fun indexOfCategory(adapter: FoodListAdapter, id: String?): Int {
            if (!TextUtils.isEmpty(id)) {
                var position = 0
                for (item in adapter.displayItems) {
                    if ((item as Item).id == id) {
                        return position
                    }
                    position++
                }
            }
            return -1
        }
    }
}
