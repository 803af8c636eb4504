/*
 * Shows the registry builder feed in a RecyclerView and keeps it in step with three loaders:
 * account (id 0), feed (id 1) and article/ads (id 2). onViewCreated reads the ad slot config and
 * strategy from remote config, builds the FeedAdapter and starts the account loader.
 * applyFeedResult turns a SublandingResult, or null, into the adapter's parallel section arrays,
 * records the feed's viewed state and then starts the article loader that fills ad slots.
 * Lifecycle callbacks are forwarded to adLifecycle, where section holders register. The last feed
 * URL, the link-click flag and the adapter selection states survive through the saved-instance
 * Bundle.
 */
package app.registry

import android.accounts.Account
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountProfile
import app.adapter2.SelectionState
import app.community2.TransientBarDismissListener
import app.consent.util.IntentActions
import app.decor.AdSpacingDecoration
// The list is decorated as the TTC feed's (TtcFeedFragment): item spacing, line, spacing types 5/6.
import app.decor.ItemSpacingDecoration as DividerDecoration
import app.decor.LineDecoration
import app.decor.SpacingItemDecoration
import app.deeplink.DeepLinkHandler
import app.imageloader.ImageLoader
import app.imageloader.BitmapShaders
import app.loaders.SublandingLoader
import app.loaders.SublandingResult
import app.dailydeals.SpacingItemDecoration as SectionSpacingDecoration
import app.stories.BannerDelegate
import ads2.TextFormatter
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingHub
import app.tracking4.TrackingManager
import app.ui.animation.ScaleItemAnimator
import app.feed.ui.StatusViews
import app.view.insets.setupRecyclerInsets
import com.google.android.material.snackbar.Snackbar
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.DeepDailyTipsAction
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.ScrollOffsetProvider
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.ui.fragment.FragmentMessageHandler
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.fragment.RequestActionsFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import content.articles.Article
import content.articles.ArticleLink
import java.util.Arrays
import java.util.LinkedList
import app.feed.model.AccountSettings

class RegistryFeedFragment : BaseCallbackFragment(), ScrollOffsetProvider, ItemCallback {

    companion object {
        /**
         * Each key is prefixed with the fully qualified class name, which keeps it distinct from
         * other entries in the same Bundle.
         */
        @JvmField
        val VIDEO_CONFIG_KEY: String = (RegistryFeedFragment::class.java.name
                + ".VIDEO_CONFIG")
        @JvmField
        val LAST_FEED_ARTICLE_URL_KEY: String = (RegistryFeedFragment::class.java.name
                + ".LAST_FEED_ARTICLE_URL")
        @JvmField
        val LINK_CLICKED_KEY: String = RegistryFeedFragment::class.java.name + ".LINK_CLICKED"
        @JvmField
        val ADAPTER_STATES_KEY: String = RegistryFeedFragment::class.java.name + ".ADAPTER_STATES"
        @JvmField
        val EXPECTED_ADS_POSITIONS_KEY: String = (RegistryFeedFragment::class.java.name
                + ".EXPECTED_ADS_POSITIONS")
        @JvmField
        val ARTICLE_KEY: String = RegistryFeedFragment::class.java.name + ".ARTICLE"

        /**
         * The type is set only when an action is given. If DeepLinkHandler cannot build an intent
         * for the URL, nothing is started.
         */
        @JvmStatic
        fun startLinkActivity(fragment: RegistryFeedFragment, url: String, action: String?) {
            val h = DeepLinkHandler()
            h.setUrl(url)
            h.setProviderData(fragment)
            action?.let { h.setType(it) }
            val intent = h.buildViewIntent(fragment.requireContext())
            if (intent != null) {
                fragment.startActivity(intent)
            }
        }

        /**
         * Any snackbar that is still shown or queued is dismissed first, so this fragment shows at
         * most one at a time. The new one is indefinite and is stored in fragment.snackbar, which
         * lets onDestroyView dismiss it later.
         */
        @JvmStatic
        fun showSnackbar(fragment: RegistryFeedFragment, actionId: Int, text: String) {
            val snackbar = fragment.snackbar
            if (snackbar != null && snackbar.isShownOrQueued) {
                snackbar.dismiss()
            }
            val newSnackbar = StatusViews.createActionSnackbar(
                fragment.recyclerView, text, Snackbar.LENGTH_INDEFINITE, 1,
                R.string.abc_action_snackbar_clear_all, DeepDailyTipsAction(actionId, fragment)
            )
            newSnackbar.addCallback(TransientBarDismissListener(fragment, 14) as com.google.android.material.snackbar.BaseTransientBottomBar.BaseCallback<CustomSnackbar>)
            fragment.snackbar = newSnackbar
            newSnackbar.show()
        }
    }

    /**
     * Always restarts loader 0, even for an unchanged account, so the validated account's data is
     * loaded fresh. loadAccountData, by contrast, reuses a loader whose account matches.
     */
    public override fun onAccountValidated(profile: AccountProfile, account: AccountSettings) {
        val lm = obtainLoaderManager()
        val args = Bundle(1)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account.account)
        lm.restartLoader(0, args, this.accountLoaderCallbacks)
    }

    /**
     * The screen counts as trackable only after a feed has been applied.
     */
    override fun isScreenTrackable(): Boolean {
        return super.isScreenTrackable() && this.feed != null
    }

    /**
     * Starts from a copy of the parent's tracking context and overrides the fields below. pageId
     * and contentStage stay null until trackingSource and trackingLabel are set.
     */
    override fun getTrackingInfo(): ScreenSourceContext {
        val trackingSource = ScreenSourceContext(this.parentTrackingInfo)
        trackingSource.subSource = "registry"
        trackingSource.tactic = "bottom_nav"
        trackingSource.section = "registry_builder"
        trackingSource.pageType = "registry_dashboard"
        trackingSource.pageId = this.trackingSource
        trackingSource.contentStage = this.trackingLabel
        return trackingSource
    }

    public override fun getScrollOffset(): Int {
        return ContextCompat.getColor(requireContext(), R.color.white)
    }


    override fun getSubtitle(): String = "Registry_builder_feed"


    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Registry_builder_feed", "Registry_builder", null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun getDescription(): String = "Registry_builder"

    override fun getImageUrl(): String {
        return "registry"
    }

    /**
     * Looks the LoaderManager up lazily and caches it. onViewCreated and onDestroyView reset the
     * cache, so each new view fetches it again.
     */
    fun obtainLoaderManager(): LoaderManager {
        var loaderManager = this.cachedLoaderManager
        if (loaderManager == null) {
            loaderManager = LoaderManager.getInstance(this)
            this.cachedLoaderManager = loaderManager
        }
        return loaderManager
    }

    /**
     * When article is non-null, expectedPositions must be non-null too; an empty array starts
     * nothing. restart=true discards loader 2's previous result, while initLoader reuses an
     * existing loader 2 and its old arguments. A null article clears the ad slots instead.
     */
    fun loadArticle(article: Article?, expectedPositions: IntArray?, restart: Boolean) {
        if (article != null) {
            if (expectedPositions!!.size != 0) {
                val lm = obtainLoaderManager()
                val args = Bundle(2)
                args.putParcelable(ARTICLE_KEY, article)
                args.putIntArray(EXPECTED_ADS_POSITIONS_KEY, expectedPositions)
                if (restart) {
                    lm.restartLoader(2, args, this.articleLoaderCallbacks)
                    return
                }
                lm.initLoader(2, args, this.articleLoaderCallbacks)
                return
            }
        } else {
            val oldData = this.adapter.slots
            // The loop stops at the first filled slot and Arrays.fill then clears all of them.
            // Already-empty slots cause no rebuild.
            for (obj in oldData) {
                if (obj != null) {
                    Arrays.fill(oldData, null)
                    this.adapter.pendingItems = null
                    this.adapter.rebuildItems()
                    return
                }
            }
        }
    }

    /**
     * Records the requested URL first; applyFeedResult later compares it with the loaded feed's
     * title. Example: if loader 1 holds article id "a" and feedUrl is "b", the loader restarts. If
     * no loader exists, or it already holds "b", initLoader reuses it.
     */
    fun loadFeed(feedUrl: String?) {
        this.lastFeedArticleUrl = feedUrl
        val lm = obtainLoaderManager()
        if (!TextUtils.isEmpty(feedUrl)) {
            // The spinner shows only while no feed is displayed yet.
            setProgressVisible(true)
            val args = Bundle(2)
            val currentAccount = presenter.authState
            args.putParcelable(IntentActions.EXTRA_ACCOUNT, currentAccount.account)
            args.putString(IntentActions.EXTRA_ARTICLE_ID, feedUrl)
            val loader =
                lm.getLoader<Any>(1) as SublandingLoader?
            if (loader != null && !TextUtils.equals(feedUrl, loader.articleId)) {
                lm.restartLoader(
                    1,
                    args,
                    this.feedLoaderCallbacks
                )
            } else {
                lm.initLoader(
                    1,
                    args,
                    this.feedLoaderCallbacks
                )
            }
        } else {
            // An empty or null URL tears down loader 1 and applies a null result, which empties
            // the sections.
            NavigationUtils.destroyLoader(lm, 1)
            this.applyFeedResult(null)
        }
    }

    /**
     * Follows the same pattern as loadFeed, keyed on the account. Loader 0 restarts only when it
     * already exists with a different account. A null account is passed through as is.
     */
    fun loadAccountData(account: Account?) {
        val lm = obtainLoaderManager()
        val args = Bundle(1)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        val loader =
            lm.getLoader<Any>(0) as RegistryBuilderFeedLoader?
        if (loader != null && loader.account != account) {
            lm.restartLoader(
                0, args,
                this.accountLoaderCallbacks
            )
        } else {
            lm.initLoader(
                0, args,
                this.accountLoaderCallbacks
            )
        }
    }

    fun applyFeedResult(result: SublandingResult?) {
        var feed: Article? = null
        var labels: Array<Spannable?>? = null
        if (result != null) {
            feed = result.article
            labels = result.spans
        }
        val oldFeed = this.feed
        // feedChanged is true only when a previous feed existed and the new one is null or has
        // another title. The first load, with oldFeed null, never counts as a change, so it
        // triggers neither a correlator refresh nor a restart of loader 2.
        val feedChanged = oldFeed != null && (feed == null
                || oldFeed.title != feed.title)
        // Read before the rebuild: if the list was at the top (it cannot scroll up), it is pinned
        // to position 0 again afterwards.
        val canScroll = recyclerView.canScrollVertically(-1)
        this.feed = feed
        val links = if (feed != null) {
            val list = LinkedList<ArticleLink>()
            NativeArticleFragment.collectSectionLinks(feed.groups, list)
            list
        } else {
            null
        }

        // Posts the collected section links as message 0, and only when there are any and the
        // fragment is not being removed.
        if (!links.isNullOrEmpty() && !this.isRemoving) {
            this.messageHandler.sendMessage(this.messageHandler.obtainMessage(0, links.toTypedArray()))
        }

        val a = this.adapter
        // This is an identity check. Delivering the same Article instance again skips the rebuild
        // and keeps the current section states.
        if (feed !== a.feedData) {
            a.feedData = feed
            a.sectionLabels = labels
            // Section states are cleared because they describe the sections of the previous feed.
            a.sectionStates.clear()
            if (feed != null) {
                val groups = feed.groups
                // sectionTypes, sectionKeys and sectionData are parallel arrays indexed by
                // section, all of length N.
                val N = groups.size
                val sectionTypes = IntArray(N)
                a.sectionTypes = sectionTypes
                a.sectionKeys = arrayOfNulls(N)
                a.sectionData = arrayOfNulls(N)
                for (i in 0 until N) {
                    val sectionList = groups[i]
                    // The content type picks each section's converter, and types 1 and 5 share
                    // one. Any other value throws, which aborts the rest of applyFeedResult.
                    val sectionType: Int = CommonUtils.getContentType(sectionList, 3)
                    // Content data
                    val data: Any? = when (sectionType) {
                        0 -> CommonUtils.toViewModels(sectionList)
                        1, 5 -> CommonUtils.toContentGroup(sectionList)
                        2 -> CommonUtils.toArticleMetadata(sectionList)
                        3 -> CommonUtils.mapToViewModels(sectionList)
                        4 -> ArrayList(sectionList.items.asList())

                        else -> throw UnsupportedOperationException("Unsupported section type: $sectionType")
                    }
                    val key = sectionList.url

                    sectionTypes[i] = sectionType
                    a.sectionKeys[i] = key
                    a.sectionData[i] = data
                }
            } else {
                // A null feed leaves zero-length arrays, so the adapter rebuilds with no sections
                // instead of stale ones.
                a.sectionTypes = IntArray(0)
                a.sectionKeys = arrayOfNulls(0)
                a.sectionData = arrayOfNulls(0)
            }
            a.rebuildItems()
        }

        if (!canScroll) {
            layoutManager.scrollToPositionWithOffset(0, 0)
        }

        if (feed != null) {
            val src = a.target
            val userId = presenter.authState.userId
            // State tracking runs only when the adapter has a target and the user id is not -1.
            if (src != null && userId != -1L) {
                val u = this.feedStateCache
                u.isFeedChanged(
                    userId,
                    src,
                    a.currentSectionId,
                    feed.summary,
                    feed.lastSyncTime
                )
                // Marks the current feed state as viewed and notifies listeners when it changed
                val targetKey = TextFormatter.buildTargetKey(
                    userId,
                    src.child?.localId ?: -1L,
                    src.ttc?.localId ?: -1L
                )
                // Both keys derive from targetKey. A missing child or ttc id is written as -1.
                val viewedStateKey = "urb_vfswh_$targetKey"
                val stateKey = "urb_fswh_$targetKey"
                // The read, compare and write happen under RegistryBuilderStore.lock, so they do
                // not interleave with other code that holds the same lock. When both keys are
                // absent (null equals null), nothing is written.
                val viewedChanged = synchronized(RegistryBuilderStore.lock) {
                    val state = u.prefs.getString(stateKey, null)
                    if (u.prefs.getString(viewedStateKey, null) != state) {
                        u.prefs.edit().putString(viewedStateKey, state)
                            .putLong("urb_fvt_$targetKey", System.currentTimeMillis())
                            .apply()
                        true
                    } else {
                        false
                    }
                }
                // The broadcast fires only on a real change, so applying the same state again does
                // not notify listeners again.
                if (viewedChanged) {
                    LocalBroadcastManager.getInstance(u.context)
                        .sendBroadcast(Intent(IntentActions.ACTION_REGISTRY_FEED_VIEWED))
                }
            }
            // When the feed's title differs from the last recorded URL or title, that title's
            // TrackingHub group is removed. From then on, lastFeedArticleUrl holds the title.
            if (!TextUtils.equals(this.lastFeedArticleUrl, feed.title)) {
                TrackingHub.getInstance(requireContext()).removeGroup(feed.title)
            }
            this.lastFeedArticleUrl = feed.title
        } else {
            this.lastFeedArticleUrl = null
        }

        // The ad correlator is created on first need and refreshed only when the feed actually
        // changed.
        if (feedChanged) {
            var manager = this.correlatorProvider
            if (manager == null) {
                manager = AdUtils.getCorrelatorProvider(this)
                this.correlatorProvider = manager
            }
            manager.refresh()
        }
        // Nothing happens while the fragment is being removed. On a change, filled ad slots are
        // cleared and loader 2 restarts with the new feed. Otherwise initLoader keeps any ad
        // result already loaded.
        if (!this.isRemoving) {
            if (feedChanged) {
                val oldData = a.slots
                var clearKey = false
                for (obj in oldData) {
                    if (obj != null) {
                        clearKey = true
                        break
                    }
                }
                if (clearKey) {
                    Arrays.fill(oldData, null)
                    a.pendingItems = null
                    a.rebuildItems()
                }
                this.loadArticle(this.feed, this.adPositions, true)
            } else {
                this.loadArticle(this.feed, this.adPositions, false)
            }
        }
        this.trackScreenIfVisible()
    }

    override fun isDisplayable(): Boolean = TrackingManager.isMissingOrInactive(this.feed)

    /**
     * INVISIBLE rather than GONE keeps the progress view's layout space. Once a feed exists, the
     * spinner stays hidden even when asked to show.
     */
    fun setProgressVisible(visible: Boolean) {
        progressView.visibility =
            if (visible && this.feed == null) View.VISIBLE else View.INVISIBLE
    }

    override fun getLabel(): String = "6b1a7a2c8d14461cbb67be3af2dc1bab"

    override fun getLink(): String = "registry_builder"

    /**
     * The adapter states default to an empty SparseArray so the adapter always gets a non-null
     * map. feedStateCache is created here, before any applyFeedResult can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var adapterStates: SparseArray<SelectionState>? = null
        if (savedInstanceState != null) {
            this.lastFeedArticleUrl = savedInstanceState.getString(LAST_FEED_ARTICLE_URL_KEY)
            this.linkClicked = savedInstanceState.getBoolean(LINK_CLICKED_KEY)
            adapterStates = CommonUtils.getSparseParcelableArrayCompat(
                savedInstanceState,
                ADAPTER_STATES_KEY,
                SelectionState::class.java
            ) as SparseArray<SelectionState>?
        }
        this.adapterStates = adapterStates ?: SparseArray<SelectionState>()
        feedStateCache = RegistryUtils.createUpdater(requireContext())
        sessionStore = PhotoTransform.TYPE_ZERO
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_registry_feed, container, false)
    }

    /**
     * Pending handler messages are dropped so posted link batches never reach a destroyed view.
     * The cached LoaderManager is cleared with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adLifecycle.runRetry()
        adLifecycle.unregisterAll()
        messageHandler.clearPendingMessages()
        val snackbar = snackbar
        if (snackbar != null && snackbar.isShownOrQueued) snackbar.dismiss()

        this.cachedLoaderManager = null
    }

    override fun onPause() {
        super.onPause()
        adLifecycle.runRetryAlt()
    }

    override fun onResume() {
        super.onResume()
        adLifecycle.runReload()
        messageHandler.resume()
    }

    /**
     * Saves the same three entries that onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(LAST_FEED_ARTICLE_URL_KEY, this.lastFeedArticleUrl)
        outState.putBoolean(LINK_CLICKED_KEY, this.linkClicked)
        outState.putSparseParcelableArray(ADAPTER_STATES_KEY, this.adapterStates)
    }

    /**
     * Each start broadcasts a refresh action locally, after the ad lifecycle refresh has run.
     */
    override fun onStart() {
        super.onStart()

        adLifecycle.runRefresh()
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
            Intent(
                "RegistryBuilderFeedUrlLoader.REFRESH"
            )
        )
    }

    override fun onStop() {
        super.onStop()
        adLifecycle.runPrivacy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the loader manager cache so this view fetches its LoaderManager anew.
        this.cachedLoaderManager = null

        // Ads
        adTargeting = BitmapShaders.from(this)
        val context = view.context
        // The ad slot config, positions and strategy must be set before the FeedAdapter is built
        // below, because it takes them as non-null values. The positions are generated from the
        // slot count.
        val adConfig = RemoteConfigReader.getProvider(context).getCardOrder()
        adSlotConfig = adConfig
        adPositions = AdUtils.generatePositions(adSlotConfig!!.size)
        adStrategy = NativeAdStrategyProvider.getABTestVersion(context, adTargeting!!)
        val willExpand = RemoteConfigReader.isSetting20Enabled(context)
        useExtraSpacing = willExpand

        val context2 = view.context
        val resources = context2.getResources()
        val itemAnimator = ScaleItemAnimator(resources)
        progressView = view.findViewById(android.R.id.progress)
        recyclerView = view.findViewById<RecyclerView>(android.R.id.list)
        layoutManager = LinearLayoutManager(context2)
        layoutManager.setRecycleChildrenOnDetach(true)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.itemAnimator = itemAnimator
        val landingLandingViewModelResponse = recyclerView
        landingLandingViewModelResponse.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.screen_item_padding_landing)
            )
        )
        recyclerView.addItemDecoration(DividerDecoration(context2))
        recyclerView.addItemDecoration(
            LineDecoration(context2, 0)
        )
        recyclerView.addItemDecoration(
            SectionSpacingDecoration(
                context2,
                5
            )
        )
        setupRecyclerInsets(recyclerView)
        // The ad spacing decoration is added only for strategies that support a divider.
        if (adStrategy!!.isDividerSupported) {
            recyclerView.addItemDecoration(AdSpacingDecoration(context2))
        }
        val x = this.useExtraSpacing
        // The extra section spacing (type 6) is added only when the remote setting is enabled.
        if (x) {
            recyclerView.addItemDecoration(
                SectionSpacingDecoration(
                    context2,
                    6
                )
            )
        }

        // Feed
        adapter = FeedAdapter(
            context2,
            adSlotConfig!!,
            adStrategy!!,
            this.feedListener,
            this.adapterStates,
            itemAnimator,
            this.sectionListener,
            this.itemListener,
            this.adTargeting!!,
            this
        )
        // Runs only when the adapter's section ids differ from the generated positions. Filled
        // slots are cleared, and any pending items are placed into the slots again. The adapter
        // rebuilds if either step changed something.
        if (!Arrays.equals(adapter.sectionIds, adPositions)) {
            adapter.sectionIds = adPositions
            val oldData = adapter.slots
            var clearKey = false
            for (obj in oldData) {
                if (obj != null) {
                    Arrays.fill(oldData, null)
                    clearKey = true
                    break
                }
            }
            val slots = oldData

            val pendingItems = adapter.pendingItems
            if (pendingItems != null) {
                ArticleLoaderCallbacks.placeAds(pendingItems, slots)
                clearKey = true
            }
            if (clearKey) {
                adapter.rebuildItems()
            }
        }
        this.recyclerView.adapter = adapter

        // Handler
        messageHandler = FragmentMessageHandler(this, 9)

        var firstName: String? = null
        val request: AccountProfile = getCurrentRequest()
        // The first name is read only when the profile has an account and stays null otherwise.
        // The adapter rebuilds only when the value differs from its current sourceKey.
        if (request.hasAccount()) firstName = request.getString("FirstName", null)

        if (adapter.sourceKey != firstName) {
            adapter.sourceKey = firstName
            adapter.rebuildItems()
        }

        // Starts the account loader last, once the adapter, decorations and handler are ready.
        loadAccountData(presenter.authState.account)
    }

    lateinit var progressView: View

    lateinit var recyclerView: RecyclerView

    lateinit var layoutManager: LinearLayoutManager

    lateinit var adapter: FeedAdapter

    /**
     * Stays null until a feed result is applied. It decides spinner visibility, trackability and
     * whether a reload counts as a feed change.
     */
    var feed: Article? = null

    lateinit var messageHandler: FragmentMessageHandler

    lateinit var adapterStates: SparseArray<SelectionState>

    lateinit var feedStateCache: RegistryBuilderStore

    /**
     * Holds the requested feed URL until applyFeedResult replaces it with the loaded feed's title,
     * or with null.
     */
    var lastFeedArticleUrl: String? = null

    var trackingLabel: String? = null

    var trackingSource: String? = null

    var linkClicked: Boolean = false

    /**
     * These are the ad positions generated in onViewCreated. They are passed as the expected
     * positions to loader 2.
     */
    var adPositions: IntArray? = null

    var adSlotConfig: IntArray? = null

    var adStrategy: NativeAdStrategy? = null

    var useExtraSpacing: Boolean = false

    var correlatorProvider: CorrelatorProvider? = null

    var adTargeting: ImageLoader? = null

    /**
     * Reset whenever a view is created or destroyed; obtainLoaderManager fills it again.
     */
    var cachedLoaderManager: LoaderManager? = null

    lateinit var sessionStore: PhotoTransform

    /**
     * Kept so that showSnackbar and onDestroyView can dismiss the snackbar that is currently
     * visible.
     */
    var snackbar: CustomSnackbar? = null

    /**
     * Receives this fragment's pause, resume, start, stop and destroy actions and forwards them to
     * the registered section holders.
     */
    val adLifecycle: RequestActionsFragment = RequestActionsFragment()

    /** The feed's section holders register here for the screen's lifecycle actions. */
    override fun onItemSelected(item: FragmentLifecycleListener) {
        adLifecycle.register(item)
    }

    /**
     * Counterpart to onItemSelected: it removes the holder from adLifecycle.
     */
    override fun onItemUpdated(item: FragmentLifecycleListener) {
        adLifecycle.unregister(item)
    }

    /**
     * Loader ids in use: articleLoaderCallbacks serves id 2, accountLoaderCallbacks id 0 and
     * feedLoaderCallbacks id 1.
     */
    val articleLoaderCallbacks = ArticleLoaderCallbacks(this)
    val accountLoaderCallbacks = AccountListener(0, this)
    val feedLoaderCallbacks = BannerDelegate(this, 1)
    val sectionListener = FeedCallbacks(this, 9)
    val itemListener = MultiCallbacks(this, 28)
    val feedListener: ItemCallback = this
    val registryLoaderCallbacks = AccountListener(1, this)
}
