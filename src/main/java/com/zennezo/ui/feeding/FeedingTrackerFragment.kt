/*
 * Hosts the feeding tracker screen: a toolbar, a tabbed ViewPager2 of tracker pages, an add
 * button, a list of feeding types that each open the add screen, and a top banner slot.
 * onViewCreated wires all of these views and starts a data loader with a copy of the fragment
 * arguments. When the remote config flag is on, it also makes the banner container visible and
 * restarts a banner loader. updateBannerRequests takes new request lists and binds the first one
 * into the holder created in onViewCreated. Lifecycle callbacks forward to a
 * RequestActionsFragment helper that the banner state pool and holder are also built on, and a
 * single UpdateListener slot is exposed through addListener and removeListener.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider
import app.adapter2.FeedingAdapter
import app.adapter2.TrackerPagerAdapter
import app.dailydeals.SpacingItemDecoration
import app.dispatch4.PageChangeDispatcher
import app.feed.ui.FeedingType
import app.view.insets.setupBottomInsets
import app.view.insets.setupTabInsets
import androidx.loader.app.LoaderManager

/**
 * recordId, childId, tracker and subtitle used below come from the FeedingTrackerFragment2 base.
 */
class FeedingTrackerFragment : FeedingTrackerFragment2(),
        CustomTabsProvider, View.OnClickListener,
        ContentMarker, AppBarProvider,
        ListenerRegistry,
        CorrelatorProviderHost {
    private lateinit var appBar: AppBarLayout
    /**
     * Created in onAttach from the host activity and returned as the custom tabs connector.
     */
    private var activityHelper: CustomTabsLifecycleObserver? = null

    private var bannerContainer: RelativeLayout? = null
    /**
     * Both this holder and the state pool stay null until onViewCreated; until then
     * updateBannerRequests records new requests but binds nothing.
     */
    private var bannerHolder: BannerAdsViewHolder? = null
    private var bannerStatePool: BannerAdsViewHolder.StatePool? = null
    /**
     * Set from remote config in onViewCreated; it gates the container's visibility and the banner
     * loader.
     */
    private var adsEnabled = false
    /**
     * Filled on the first getCorrelatorProvider call and reused after that.
     */
    private var correlatorProvider: CorrelatorProvider? = null
    /**
     * The last list seen by updateBannerRequests, compared with equals so an identical list skips
     * recycling and rebinding.
     */
    private var bannerRequests: List<BannerAdRequest>? = null

    /**
     * The add button; it is assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navigateTop: View
    private var toolbarController: ActionBarHelper? = null

    override fun getAppBarLayout(): AppBarLayout = appBar

    override fun getCustomTabsConnector(): CustomTabsLifecycleObserver? = activityHelper

    /**
     * Only one listener is kept, so adding a listener replaces any previous one.
     */
    override fun addListener(listener: UpdateListener) {
        callback = listener
    }

    /**
     * The slot is cleared only when the given listener is the current one, so removing a stale
     * listener does not drop a newer registration.
     */
    override fun removeListener(listener: UpdateListener) {
        if (callback == listener) {
            callback = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val activity = requireActivity()
        activityHelper = CustomTabsLifecycleObserver(activity)
        CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)
        // The ActionBarHelper found here is later given the toolbar in onViewCreated; if it stays
        // null, toolbar setup is skipped.
        toolbarController = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
    }

    /**
     * Opens the add screen for the current record and child with no preset type, then logs the add
     * tap with the screen name and subtitle.
     */
    override fun onClick(v: View) {
        val context = v.context
        val builder = TrackerIntentBuilder()
        TrackerIntentBuilder.putTimeRange(builder.extras, recordId, childId)
        context.startActivity(builder.buildIntent(context))
        val tracker = tracker
        tracker.dispatchEvent(
            null,
            TRACKER_ADD_ACTION,
            tracker.buildScreenParams(TRACKER_SCREEN_NAME, subtitle))
    }

    /**
     * Memoized, so every request from this fragment gets the same provider instance once the first
     * call has stored it.
     */
    override fun getCorrelatorProvider(): CorrelatorProvider {
        return correlatorProvider
                ?: AdUtils.getCorrelatorProvider(this).also { correlatorProvider = it }
    }

    companion object {
        private val TAG: String = FeedingTrackerFragment::class.java.name
        private const val TRACKER_SCREEN_NAME = "Feeding Tracker"
        private const val TRACKER_ADD_ACTION = "Add_feeding_tap"
        @JvmField
        val bannerSize: AdSize = AdSize.BANNER
        /**
         * Computed once for the whole class: the one banner slot (the fragment shows at most one
         * banner).
         */
        @JvmField
        val adPositions: IntArray = AdUtils.generatePositions(1)

        /**
         * Takes the fragment explicitly. For example, an old list [a] and a new list [a, b]
         * differ, so the pool is recycled and a is bound; a null or empty new list recycles the
         * pool and leaves the holder unbound.
         */
        fun updateBannerRequests(fragment: FeedingTrackerFragment, newData: List<BannerAdRequest>?) {
            val bannerRequests = fragment.bannerRequests
            if (bannerRequests != newData) {
                fragment.bannerRequests = newData
                val statePool = fragment.bannerStatePool
                val bannerHolder = fragment.bannerHolder
                if (statePool != null && bannerHolder != null) {
                    statePool.recycle()
                    if (newData != null && !newData.isEmpty()) {
                        bannerHolder.bindView(newData[0], statePool, bannerSize)
                    }
                }
            }
        }
    }

    /**
     * Shared lifecycle helper: the banner state pool and holder are built on it, and each
     * lifecycle callback below forwards to it.
     */
    private val lifecycleHelper = RequestActionsFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBar = view.findViewById(R.id.app_bar)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarController?.setupToolbar(toolbar)
        val coordinator = view.findViewById<CoordinatorLayout>(R.id.content)

        navigateTop = view.findViewById<View>(R.id.button_add).apply {
            setupBottomInsets(this)
        }
        val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout).apply {
            setupTabInsets(this)
        }
        // Pages are created through the child fragment manager and tied to this fragment's
        // lifecycle. They receive the record and child ids and the fragment arguments.
        val adapter = TrackerPagerAdapter(
            context = view.context,
            fragmentManager = childFragmentManager,
            lifecycle = lifecycle,
            userLocalId = recordId,
            childLocalId = childId,
            args = arguments)

        bannerContainer = view.findViewById(R.id.banner_container)

        viewPager.adapter = adapter
        // Tab labels come from the same adapter as the pages, so each tab matches its page.
        TabLayoutMediator(tabLayout, viewPager, adapter::onConfigureTab).attach()
        viewPager.registerOnPageChangeCallback(PageChangeDispatcher(this, 3))
        navigateTop.setOnClickListener(ViewClickDispatcher(this, 7))

        // The type list layout is inflated directly into feeding_fields_container (attachToRoot is
        // true), and the recycler view is then found inside it.
        val recyclerView = LayoutInflater.from(view.context)
            .inflate(
                R.layout.feeding_add_to_tracker_type_list,
                (view.findViewById(R.id.feeding_fields_container)), true)
            .findViewById<RecyclerView>(R.id.recycler_view)

        val addButtonSpacing = resources
                .getDimensionPixelSize(R.dimen.feeding_tracker_add_button_spacing)

        recyclerView.addItemDecoration(SpacingItemDecoration(addButtonSpacing, 8))

        // The display order is the insertion order: types 1, 2, 4, 5, 3, 8, 7, 6.
        val types = arrayListOf(
            FeedingType(1, 2131231262, 2132017998),
            FeedingType(2, 2131231260, 2132017997))
        types.add(
            FeedingType(4, 2131231361, 2132018001))
        types.add(
            FeedingType(5, 2131231572, 2132018004))
        types.add(
            FeedingType(3, 2131231549, 2132018003))
        types.add(
            FeedingType(8, 2131231407, 2132018005))
        types.add(
            FeedingType(7, 2131231613, 2132018008))
        types.add(
            FeedingType(6, 2131231318, 2132018000))

        // A tap opens the add screen preset to that item's feeding type. If the fragment is
        // detached, context is null and the safe call skips both the intent and requireContext.
        recyclerView.adapter = FeedingAdapter(types) { item ->
            val builder = TrackerIntentBuilder()
            TrackerIntentBuilder.putTimeRange(builder.extras, recordId, childId)
            builder.setActivityType(item.feedingType)
            context?.startActivity(builder.buildIntent(requireContext()))
        }

        adsEnabled = RemoteConfigReader.getProvider(view.context).isFeedingHistoryTopBannerAdEnabled
        // This only reveals the container; when ads are disabled it is not hidden here, so the
        // layout's own visibility applies.
        if (adsEnabled) {
            bannerContainer?.visibility = View.VISIBLE
        }

        // A new Bundle built from the arguments is what the loader receives.
        LoaderManager.getInstance(this).initLoader(1, Bundle(arguments), loaderCallbacks)

        bannerStatePool = BannerAdsViewHolder.StatePool.getInstance(lifecycleHelper)

        // The holder and its view are created and added even when ads are disabled; only the
        // banner loader below is conditional.
        val holder = BannerAdsViewHolder(
            LayoutInflater.from(requireContext())
                .inflate(2131624568, bannerContainer, false),
            lifecycleHelper)
        bannerHolder = holder

        bannerContainer?.addView(holder.itemView)

        if (adsEnabled) {
            // The banner loader's callbacks run on the project's loader manager.
            loader2.LoaderManager.getInstance(this).restartLoader(0, null, adLoaderCallbacks)
        }
    }

    private val loaderCallbacks = com.lansano.otpublishers.headless.UI.fragment.d_2(this, 14)

    private val adLoaderCallbacks = AdLoaderCallbacks(this)
    /**
     * The single listener slot managed by addListener and removeListener.
     */
    var callback: UpdateListener? = null

    /**
     * Each lifecycle callback runs the base behaviour first and then the matching helper action.
     */
    override fun onPause() {
        super.onPause()
        lifecycleHelper.runRetryAlt()
    }

    override fun onResume() {
        super.onResume()
        lifecycleHelper.runReload()
    }

    override fun onStart() {
        super.onStart()
        lifecycleHelper.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        lifecycleHelper.runPrivacy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feeding_tracker_fragment_layout, container, false)
    }

    fun getContent(): String = "cbda36b28c35411392cb7a966f3b22dd"
}
