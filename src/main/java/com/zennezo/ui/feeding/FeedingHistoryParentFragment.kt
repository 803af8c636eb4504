/*
 * Hosts the feeding history screen: a tabbed pager of history pages, four add buttons that open
 * the feeding entry screen with a chosen activity type, and an optional top banner ad. When the
 * view is created it wires the toolbar, pager, tabs and buttons, then reads a remote config flag
 * for the banner. It then starts a loader for the last recorded activity and, only when the flag
 * is on, a loader for banner ad requests. The last-activity result lands in lastActivity, which
 * the feeding button reads to preselect a bottle. Ad results flow through setAds into the banner
 * holder built in addBannerAd, while lifecycle callbacks fan out to lifecycleListenerObserver and
 * adLifecycle.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.loader.app.LoaderManager
import androidx.loader.app.LoaderManager.LoaderCallbacks
import androidx.loader.content.Loader
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.AdSize
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdOptions
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.DisplayAdRequestsLoader
import com.zennezo.ad.viewholders.BannerAdsViewHolder
import com.zennezo.ad.viewholders.BannerAdsViewHolder.StatePool
import com.zennezo.feeding.NewBadgeManager
import com.zennezo.feeding.activities.Activity
import com.zennezo.feeding.activities.BottleActivity
import com.zennezo.ui.ActionBarCreator
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.ChildToolbarHandler
import com.zennezo.ui.LoaderUtils
import com.zennezo.ui.adapter.FeedingHistoryPageAdapter
import com.zennezo.ui.feeding.BackToTopNavigationProvider.Callback
import com.zennezo.ui.fragment.LifecycleListenerObserver
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.ui.fragment.ViewLifecycleProvider
import com.zennezo.ui.view.YourBabyBodyAdPositionHelper
import com.zennezo.utils.CallbackUtils
import com.zennezo.utils.ChromeCustomTabs
import com.zennezo.utils.ChromeCustomTabs.ChromeCustomTabsProvider
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider
import com.zennezo.utils.FragmentUtils
import com.zennezo.utils.LoaderResponse
import com.zennezo.utils.Outcome
import com.qualalia.view.R

class FeedingHistoryParentFragment : BaseFeedingFragment<FeedingHost>(), ChromeCustomTabsProvider,
    View.OnClickListener, ActionBarCreator, AppBarProvider, BackToTopNavigationProvider,
    SharedCorrelatorProvider, FeedingScreenListener, CustomTabsProvider, CorrelatorProviderHost {

    /**
     * Assigned in initUI, so getAppBarLayout or backToTop before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appBarLayout: AppBarLayout
    private var pagerAdapter: FeedingHistoryPageAdapter? = null
    /**
     * Rebuilt on every onAttach from the host activity and returned by getCustomTabs; null until
     * the first attach.
     */
    private var chromeCustomTabs: ChromeCustomTabs? = null
    /** The custom tabs session of the summary page (FeedingHistoryFragment), bound while started. */
    private var customTabsConnector: CustomTabsLifecycleObserver? = null
    /**
     * Looked up in initUI and used only through safe calls, so a layout without banner_view shows
     * no banner instead of crashing.
     */
    private var bannerView: RelativeLayout? = null

    private var childToolbarHandler: ChildToolbarHandler? = null

    /**
     * Both the holder and the pool are created together in addBannerAd; setAds binds only when
     * both are non-null.
     */
    private var bannerAdsViewHolder: BannerAdsViewHolder? = null
    private var statePool: StatePool? = null
    /**
     * Read once per view creation; it gates both the banner's visibility and whether reloadAds
     * starts the ads loader.
     */
    private var topBannerAdEnabled = false
    /**
     * Last list delivered by the ads loader, kept so setAds can skip rebinding when an equal list
     * arrives again.
     */
    private var ads: List<BannerAdRequest>? = null
    /**
     * Cache behind adsCorrelatorProvider, so every caller in this fragment gets one instance.
     */
    private var correlatorProvider: CorrelatorProvider? = null

    private var customTabsProvider: ChromeCustomTabsProvider? = null
    /**
     * Filled by loader 1; stays null until that load finishes, and becomes null again when a load
     * returns no data.
     */
    private var lastActivity: Activity? = null

    private lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Visible only while the first pager page is selected.
     */
    private lateinit var navigateTop: View

    /**
     * A single slot: register overwrites any earlier callback instead of adding another.
     */
    private var backToTopCallback: BackToTopNavigationProvider.Callback? = null

    override fun getHostClass(): Class<FeedingHost> = FeedingHost::class.java

    /**
     * attachToRoot is false because the fragment manager inserts the returned view into the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeding_history_parent, container, false)
    }

    /**
     * chromeCustomTabs is replaced on each attach, while the connector is created once per
     * fragment instance; the null check keeps a reattach from adding a second observer to this
     * fragment's lifecycle.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        chromeCustomTabs = ChromeCustomTabs(requireActivity())
        if (customTabsConnector == null) {
            customTabsConnector = CustomTabsLifecycleObserver(context).also { lifecycle.addObserver(it) }
        }
        customTabsProvider =
            CallbackUtils.getCallback(this, ChromeCustomTabsProvider::class.java)
        childToolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler::class.java)
    }

    /**
     * Forwards registrations to lifecycleListenerObserver, which this fragment notifies from
     * onStart, onResume, onPause and onStop. It is declared before that field but reads it only
     * inside method bodies, which run after construction has finished.
     */
    private val viewLifecycleProvider: ViewLifecycleProvider = object : ViewLifecycleProvider  {
        override fun registerLifecycleListener(listener: ViewLifecycleProvider.Listener) {
            lifecycleListenerObserver.addObserver(listener)
        }

        override fun unregisterLifecycleListener(listener: ViewLifecycleProvider.Listener) {
            lifecycleListenerObserver.deleteObserver(listener)
        }
    }

    private val lifecycleListenerObserver = LifecycleListenerObserver()

    /** The banner's lifecycle listeners (the ItemCallback its pool and holder register with). */
    private val adLifecycle = RequestActionsFragment()

    /**
     * Writes the selection into the fragment's own arguments Bundle and then copies it into the
     * intent, so the value stays in arguments afterwards. With null arguments the intent carries
     * no extras at all.
     */
    private fun createFeedingIntent(activityType: Int): Intent =
        FeedingActivity.buildFeedingIntent(requireContext())
            .also {
                val extras = arguments
                if (extras != null) {
                    extras.putInt(FeedingActivity.EXTRA_SELECTION, activityType)
                    it.putExtras(extras)
                }
            }

    /**
     * Same as createFeedingIntent, but EXTRA_TYPE is put on the intent even when arguments is
     * null.
     */
    private fun createFeedingIntentWithType(activityType: Int): Intent =
        FeedingActivity.buildFeedingIntent(requireContext())
            .also {
                val extras = arguments
                if (extras != null) {
                    extras.putInt(FeedingActivity.EXTRA_SELECTION, activityType)
                    it.putExtras(extras)
                }
                it.putExtra(FeedingActivity.EXTRA_TYPE, activityType)
            }

    /**
     * Each button passes its own type code to onAddFeeding; the add-more button also records that
     * its screen was entered.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.feeding_cta -> onAddFeeding(1)
            R.id.pumping_cta -> onAddFeeding(4)
            R.id.diaper_cta -> onAddFeeding(256)
            R.id.feeding_add_more -> {
                onAddFeeding(1024)
                NewBadgeManager.getInstance(v.context).setEnteredAddMoreScreen()
            }
        }
    }

    /**
     * Serves only loader id 1, and args must carry the user and child local ids; any other id, or
     * null args, throws IllegalArgumentException.
     */
    private val activityLoaderCallbacks: LoaderCallbacks<LoaderResponse<Activity>> =
        object : LoaderCallbacks<LoaderResponse<Activity>> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<LoaderResponse<Activity>> {
                if (id == 1 && args != null) {
                    val userId = args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID)
                    val childId = args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID)
                    return GetLastFeedingLoader(requireContext(), userId, childId)
                }
                throw IllegalArgumentException()
            }

            override fun onLoadFinished(
                loader: Loader<LoaderResponse<Activity>>,
                data: LoaderResponse<Activity>
            ) {
                // lastActivity takes the loaded data whether or not the load failed. After a
                // failure the loader is destroyed, so a later initLoader builds a new loader
                // instead of getting the cached error again.
                val activity = data.data
                LoaderManager.getInstance(this@FeedingHistoryParentFragment).apply {
                    if (data.exception != null) {
                        LoaderUtils.destroyLoader(this, loader.id)
                    }
                }
                lastActivity = activity
            }

            // A reset leaves lastActivity as it was.
            override fun onLoaderReset(loader: Loader<LoaderResponse<Activity>>) {}
        }

    /**
     * Types 256 and 1024 also set EXTRA_TYPE, while types 4 and 1 send only the selection. Any
     * other code shows a toast, and tracking still runs for every code.
     */
    private fun onAddFeeding(activityType: Int) {
        val context = requireContext()
        when (activityType) {
            256 -> context.startActivity(createFeedingIntentWithType(256))
            4 -> context.startActivity(
                createFeedingIntent(
                    4
                )
            )

            1024 -> context.startActivity(createFeedingIntentWithType(1024))
            1 -> {
                var intent = createFeedingIntent(1)
                // Local copy so the smart cast holds. Example: a last activity of type 2 turns
                // selection 1 into 2 and passes its liquid type; the cast requires every type-2
                // activity to be a BottleActivity.
                val lastActivity = lastActivity

                // If last Bottle was provided making Bottle the default item
                if (lastActivity != null &&
                    lastActivity.activityType == 2
                ) {
                    intent = createFeedingIntent(2)
                    FeedingActivity.setInitialLiquidType(
                        intent,
                        (lastActivity as BottleActivity).type
                    )
                }
                context.startActivity(intent)
            }

            else -> Toast.makeText(requireContext(), "Not supported for now", Toast.LENGTH_LONG)
                .show()
        }
        getTrackingManager().trackAddFeeding(getTrackingSection(), getTrackingScreen())
    }

    /**
     * initUI must run first because it assigns bannerView. addBannerAd runs before reloadAds so a
     * holder exists when ads arrive, and it runs even when the flag is off.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        topBannerAdEnabled = RemoteConfigReader.getProvider(view.context).isFeedingHistoryTopBannerAdEnabled()
        if (topBannerAdEnabled) {
            bannerView?.visibility = View.VISIBLE
        }
        // reload is false here, so after a configuration change the existing loader delivers its
        // cached result instead of querying again.
        loadLastActivity(LoaderManager.getInstance(this), false)
        addBannerAd()
        reloadAds()
    }

    /**
     * restartLoader drops any earlier ads loader, so each view creation requests fresh ads.
     */
    private fun reloadAds() {
        if (topBannerAdEnabled) {
            LoaderManager.getInstance(this).restartLoader(0, null, adsLoaderCallbacks)
        }
    }

    /**
     * The loader receives a copy of arguments, because createFeedingIntent later writes into the
     * original Bundle.
     */
    private fun loadLastActivity(lm: LoaderManager, reload: Boolean) {
        val args = Bundle(arguments)
        if (reload) {
            lm.restartLoader(1, args, activityLoaderCallbacks)
        } else {
            lm.initLoader(1, args, activityLoaderCallbacks)
        }
    }

    // The banner loader (DisplayAdRequestsLoader) delivers an Outcome.
    private val adsLoaderCallbacks: LoaderCallbacks<Any> =
        object : LoaderCallbacks<Any> {
            // Builds one request for the history ad unit. The prebid id is derived from that
            // unit's id, the size is a single standard banner, and the correlator is the same
            // instance that both correlator getters return.
            override fun onCreateLoader(
                id: Int,
                args: Bundle?
            ): Loader<Any> {
                if (id == 0) {
                    val builder = createAdOptionsBuilder()
                    val adsSizes = AdUtils.generateAdSizes(1, BANNER_SIZE)
                    builder.setPrebidRequestId(AdUtils.getPrebidRequestId(builder.getAdUnitId()))
                        .setExpectedPositions(AD_POSITIONS)
                        .setAdsSizes(adsSizes)
                        .setExtraParams(AdManager.buildBannerAdFeedingTrackerParameters())
                        .setCorrelator(adsCorrelatorProvider.get())
                    return DisplayAdRequestsLoader(requireContext(), builder.build())
                }
                throw IllegalArgumentException()
            }

            // The result is cast to Outcome and its value, unchecked, to a list. A null value
            // clears the banner. On an error the ads are still set first, and the loader is then
            // destroyed.
            override fun onLoadFinished(
                loader: Loader<Any>,
                result: Any,
            ) {
                val data = result as Outcome<*>
                val loaderId = loader.id
                if (loaderId == 0) {
                    setAds(data.value as List<BannerAdRequest>?)
                    if (data.exception != null) {
                        LoaderUtils.destroyLoader(
                            LoaderManager.getInstance(this@FeedingHistoryParentFragment),
                            loaderId
                        )
                    }
                }
            }

            // A reset clears the ads, which recycles the pool.
            override fun onLoaderReset(loader: Loader<Any>) {
                if (loader.id == 0) {
                    setAds(null)
                }
            }
        }

    /**
     * Kotlin != uses List.equals, so an equal list is skipped without rebinding. Otherwise the
     * pool is recycled and only the first request is bound; a null or empty list leaves the banner
     * unbound.
     */
    private fun setAds(ads: List<BannerAdRequest>?) {
        if (this.ads != ads) {
            this.ads = ads
            val pool = statePool
            val viewHolder = bannerAdsViewHolder
            if (pool != null && viewHolder != null) {
                pool.recycle()
                if (!ads.isNullOrEmpty()) {
                    viewHolder.bindView(ads[0], pool, BANNER_SIZE)
                }
            }
        }
    }

    /**
     * Expands the app bar with animation, then tells the one registered callback, if there is any.
     */
    private fun backToTop() {
        appBarLayout.setExpanded(true, true)
        backToTopCallback?.onBackToTopClick()
    }

    private fun createAdOptionsBuilder(): AdOptions.Builder =
        AdOptions.Builder(Ad.TRACKER_HISTORY_AD_UNIT)
            .setTrackingAllowed(isTrackingAllowed)

    /**
     * The toolbar goes to the host's ChildToolbarHandler only when CallbackUtils found one in
     * onAttach. The adapter uses childFragmentManager and this fragment's lifecycle, so its pages
     * belong to this fragment.
     */
    private fun initUI(view: View) {
        appBarLayout = view.findViewById(R.id.appbar)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        childToolbarHandler?.attachToolbar(toolbar)
        coordinatorLayout = view.findViewById(R.id.coordinator_layout)
        navigateTop = view.findViewById(R.id.navigate_top)
        val tabName = view.findViewById<TabLayout>(R.id.tab_layout)
        bannerView = view.findViewById(R.id.banner_view)
        view.findViewById<View>(R.id.feeding_cta).setOnClickListener(this)
        view.findViewById<View>(R.id.pumping_cta).setOnClickListener(this)
        view.findViewById<View>(R.id.diaper_cta).setOnClickListener(this)
        view.findViewById<View>(R.id.feeding_add_more).setOnClickListener(this)
        val context = view.context
        pagerAdapter = FeedingHistoryPageAdapter(
            context,
            childFragmentManager,
            lifecycle,
            userLocalId,
            childLocalId,
            arguments
        ).also { adapter ->
            view.findViewById<ViewPager2>(R.id.viewpager).apply {
                this.adapter = adapter
                // Tab titles come from the adapter by position; attach links the tabs and the
                // pager immediately.
                TabLayoutMediator(
                    tabName, this
                ) { tab: TabLayout.Tab, position: Int -> tab.text = adapter.getPageTitle(position) }.attach()
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Example: swiping from page 0 to page 1 hides the back-to-top button, and
                        // returning to page 0 shows it again.
                        navigateTop.visibility = if (position == 0) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                })
            }
        }
        navigateTop.setOnClickListener {
            backToTop()
        }
    }

    /**
     * Created on first access and cached, so the ads loader and both provider overrides share one
     * instance for this fragment's lifetime.
     */
    private val adsCorrelatorProvider: CorrelatorProvider
        get() {
            var provider = correlatorProvider
            if (provider == null) {
                provider = AdUtils.getCorrelatorProvider(this)
                correlatorProvider = provider
            }
            return provider
        }

    override fun getAppBarLayout() = appBarLayout

    override fun getCustomTabs() = chromeCustomTabs

    override fun getSharedCorrelatorProvider(): CorrelatorProvider = adsCorrelatorProvider

    // The summary page (FeedingHistoryFragment) looks up its host's custom tabs session and ad
    // correlator under the tracker's names; this fragment is that host here.
    override fun getCorrelatorProvider(): CorrelatorProvider = adsCorrelatorProvider

    override fun getCustomTabsConnector(): CustomTabsLifecycleObserver? = customTabsConnector

    /**
     * Each lifecycle callback first notifies page listeners after super, then makes the matching
     * adLifecycle call.
     */
    override fun onPause() {
        super.onPause()
        lifecycleListenerObserver.notifyPause()
        adLifecycle.runRetryAlt()
    }

    override fun onStart() {
        super.onStart()
        lifecycleListenerObserver.notifyStart()
        adLifecycle.runRefresh()
    }

    override fun onStop() {
        super.onStop()
        lifecycleListenerObserver.notifyStop()
        adLifecycle.runPrivacy()
    }

    override fun onResume() {
        super.onResume()
        lifecycleListenerObserver.notifyResume()
        adLifecycle.runReload()
    }

    /**
     * unregisterAll drops the listeners after runRetry, and the next onViewCreated registers a new
     * holder.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The holder registered in addBannerAd goes with its view.
        adLifecycle.runRetry()
        adLifecycle.unregisterAll()
    }

    override fun register(callback: Callback) {
        backToTopCallback = callback
    }

    /**
     * Clears only when the same callback is passed, so a late unregister from an old page cannot
     * remove a newer registration.
     */
    override fun unregister(callback: Callback) {
        if (backToTopCallback == callback) {
            backToTopCallback = null
        }
    }

    /**
     * The banner is inflated with attachToRoot false and then added manually; if bannerView is
     * null, the view is built but never shown.
     */
    private fun addBannerAd() {
        statePool = StatePool.getInstance(adLifecycle)
        bannerAdsViewHolder = BannerAdsViewHolder(
            LayoutInflater.from(requireContext())
                .inflate(R.layout.view_banner_ad_320x50_no_close, bannerView, false), adLifecycle
        ).also { bannerView?.addView(it.itemView) }
    }

    companion object {

        val TAG: String = FragmentUtils.getTag(FeedingHistoryParentFragment::class.java)

        private val BANNER_SIZE: AdSize = AdSize.BANNER

        /**
         * Positions are generated from YourBabyBodyAdPositionHelper.ADS_COUNT and passed as the
         * expected positions of every banner request.
         */
        private val AD_POSITIONS =
            AdUtils.generatePositions(YourBabyBodyAdPositionHelper.ADS_COUNT)
    }

}
