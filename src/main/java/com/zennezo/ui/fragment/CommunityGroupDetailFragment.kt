/*
 * Shows one community group: a header with its title, topic and reply counts, icon and a
 * join/leave button, above a paged list of the group's topics with ads placed between them.
 * onCreate reads the group from the arguments and builds the ad placement config from remote JSON.
 * onViewCreated fills the header, loads the first page and starts the account-dependent loaders.
 * Each loaded page leads to ad requests for positions with no cached request, and applyAdRequests
 * stores the results. Activity results from search, topic creation, topic screens and sign-in
 * replays reload the first page or start a follow-up action.
 */
package com.zennezo.ui.fragment

import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.FeedAdapter3
import app.dialog2.BaseDialogFragment
import app.dialog2.ResultCallback
import app.feed.model.AccountSettings
import app.feed.model.Attachment
import app.feed.model.FeedPage
import app.feed.model.FeedPageCache
import app.feed.model.Group2
import app.feed.model.Topic2
import app.feed.ui.MultiActionClickListener
import app.decor.SpacingItemDecoration
import app.decor.VideoOverlayDecoration
import app.helpers.AppHelpers
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.imageloader.ImageRequest
import transformations.CircleCropDefault
import app.log.CrashLog
import app.loaders.AccountDataLoader2
import app.loaders.VideoPair
import app.tracking4.FeedController
import app.tracking4.TrackingManager
import app.loaders2.ItemKeySet2
import app.account.AccountProfile
import app.account.UserState
import app.view.insets.setupBottomInsets
import app.consent.util.IntentActions
import app.error.MappingUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.abtest.CommunityTopicsAdConfig
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.content.commands.GroupStateCommand
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.CommunityCreateTopicActivity
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.SearchActivity
import com.zennezo.ui.SearchPromptActivity
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.fragment.discussion.CommunityMessagesArgs
import constants.Extras
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.Outcome
import com.zennezo.utils.PregnancyTimeline
import java.io.StringReader
import java.util.LinkedHashMap
import java.util.LinkedList
import kotlin.math.max
import loader2.LoaderCallbacks

/**
 * A list fragment over Topic2 items shown by a FeedAdapter3. The lateinit fields are set in
 * onCreate (group, discussionFilter, communityAdsConfig) or onViewCreated (adsController, appBar,
 * appBarOffsetListener, localBroadcastManager), so reading them earlier throws.
 */
open class CommunityGroupDetailFragment : SnackbarListFragment<Topic2, FeedAdapter3>(), HeaderProvider, ResultCallback, ContentMarker, ResultListener {
    /**
     * The create-topic button holder from onCreateView. It shares onClickListener with the join
     * button, and sign-in replay action 2 clicks it again.
     */
    @JvmField
    var clickTarget: View? = null
    @JvmField
    var joinButton: Button? = null
    @JvmField
    var joinStatusView: View? = null
    @JvmField
    var toolbarHost: ActionBarHelper? = null
    @JvmField
    var screenTracker: FeedController? = null
    @JvmField
    var imageLoader: ImageLoader? = null
    /**
     * Groups the user has joined. updateJoinButton disables the button while this is null, and
     * onAccountValidated resets it to ItemKeySet2.EMPTY.
     */
    @JvmField
    var joinState: ItemKeySet2? = null
    /**
     * Built in onViewCreated with type 0. It is resumed in onResume, gets sign-in results from
     * onAuthResultReceived, and its pending messages are cleared in onDestroyView.
     */
    lateinit var adsController: FragmentMessageHandler
    lateinit var group: Group2
    lateinit var discussionFilter: CommunityDiscussionFilter
    /**
     * Added to appBar in onViewCreated and removed in onDestroyView, so the bar holds no listener
     * for a destroyed view.
     */
    lateinit var appBarOffsetListener: CollapsingToolbarTinter
    lateinit var appBar: AppBarLayout
    /**
     * The group's subtitle with HTML images stripped, shown by the info dialog. hasDescription is
     * true only when this is non-empty, and it gates the info menu item.
     */
    @JvmField
    var description: String? = null
    @JvmField
    var hasDescription = false
    /**
     * The last decoration added in decorateRecyclerView, kept so it can be reached after setup.
     */
    @JvmField
    var sectionDecoration: VideoOverlayDecoration? = null
    @JvmField
    var recyclerAdapter: VideoPair? = null
    /**
     * Created at the end of onViewCreated. Until then it is null.
     */
    @JvmField
    var topicsLoader: DecorationLoader? = null
    /**
     * Null until the end of onViewCreated. loadSurvey returns early while it is null, which covers
     * calls from onAccountValidated before the view exists.
     */
    @JvmField
    var surveyLoader: AccountLoaderTask? = null
    lateinit var localBroadcastManager: LocalBroadcastManager
    @JvmField
    var snackbar: CustomSnackbar? = null
    /**
     * True only when the parsed config is enabled and its maxCount is not 0. requestMissingAds and
     * refreshAds do nothing while it is false.
     */
    @JvmField
    var adsEnabled = false
    /**
     * The page size of the topics list, passed both to the adapter and to AccountDataLoader2. It
     * is 20 when the remote value is 0 or negative.
     */
    @JvmField
    var adsBatchSize = 0
    lateinit var communityAdsConfig: CommunityTopicsAdConfig
    /**
     * Set by requestAds. It is true when loader 161 already existed or when only part of the
     * missing positions were asked for.
     */
    @JvmField
    var adsRequestPending = false
    @JvmField
    var correlatorProvider: CorrelatorProvider? = null
    @JvmField
    val refreshDelayMillis = 3300000L
    /**
     * Registered for IntentActions.ACTION_ERROR in onResume and unregistered in onPause, so it
     * only receives while the fragment is resumed.
     */
    @JvmField
    val broadcastReceiver = ErrorReceiver(1, CommunityFragmentCallbacks(this))
    /**
     * Shared by the create-topic holder and the join button.
     */
    @JvmField
    val onClickListener = MultiActionClickListener(this, 9)
    /**
     * The callbacks for loader 160, used by both restartLoader in onAccountValidated and
     * initLoader in onViewCreated.
     */
    @JvmField
    val detailLoaderCallbacks = CommunityLoaderCallbacks(this)
    /**
     * This and the next three holders are handed to the adapter in onAdapterAttached.
     */
    @JvmField
    val topicsAdapterCallbacks = CommunityFragmentCallbacks(this)
    @JvmField
    val pendingLoaderCallbacks = CommunityLoaderCallbacks(this)
    @JvmField
    val membersCallbacks = CommunityFragmentCallbacks(this)
    @JvmField
    val postsCallbacks = CommunityFragmentCallbacks(this)
    /**
     * Set on the adapter as its optionListener in onAdapterAttached.
     */
    @JvmField
    val joinCallbacks = FragmentCallbackHolder(this, 7)
    @JvmField
    val lifecycleHelper = RequestActionsFragment()
    /**
     * Passed to the adapter's constructor in createAdapter.
     */
    @JvmField
    val adapterCallbacks = FeedingDispatcher(this, 7)
    /**
     * The callbacks for loader 167, started in onViewCreated when the account syncs.
     */
    @JvmField
    val statsCallbacks = MultiCallbacks(this, 3)
    /**
     * Runs on the main looper. onDestroyView removes refreshRunnable from it.
     */
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * onDestroyView removes any pending post of this runnable from uiHandler.
     */
    @JvmField
    val refreshRunnable = com.lansano.otpublishers.headless.UI.fragment.u_2(this, 6)
    /**
     * The callbacks for loader 161, run on the loader2 manager rather than the androidx one.
     */
    @JvmField
    val adsCallbacks = CommunityAdLoaderCallbacks(this)

    companion object {
        // The class name, used as a prefix so the keys below stay distinct from other classes'
        // keys.
        private val name = CommunityGroupDetailFragment::class.java.name

        // The tag of the group info dialog shown from the info menu item.
        @JvmField
        val GROUP_INFO_KEY = "${name}GROUP_INFO"
        // The page number in a loader bundle, written by isItemSelectable and read by
        // createLoader. It reads 0 when absent.
        @JvmField
        val PAGE_KEY = "$name.PAGE"
        // The required Group2 argument, read in onCreate and again by createLoader from the copied
        // arguments.
        @JvmField
        val GROUP_KEY = "$name.GROUP"
        // The boolean that sign-in replay action 1 reads to choose between joining and leaving.
        @JvmField
        val PENDING_ITEM_KEY = "$name.PENDING_ITEM"
        // The ad positions put into the bundle for loader 161 by requestAds.
        @JvmField
        val ADS_EXPECTED_POSITIONS_KEY = "$name.ADS_EXPECTED_POSITIONS"
        @JvmField
        val ADS_ZD_CORE_CONTENT_URL_KEY = "$name.ADS_ZD_CORE_CONTENT_URL"
        // The AppCache key under which onSaveInstanceState stores the adapter's items3 and from
        // which restoreCachedData reads them.
        @JvmField
        val SUPER_POSTS_KEY = "$name.SUPER_POSTS"
        @JvmField
        val TAG_DIALOG_WELCOME_KEY = "$name.TAG_DIALOG_WELCOME"
    }

    /**
     * Runs only while attached. joinState is reset for every account. A syncing account restarts
     * loader 160 with its user id and reloads the survey with sync on. Any other account drops
     * loaders 160, 164 and 165. Loader 162 is destroyed in both cases.
     */
    final override fun onAccountValidated(profile: AccountProfile, info: AccountSettings) {
        if (host != null) {
            val loaders = LoaderManager.getInstance(this)

            joinState = ItemKeySet2.EMPTY

            if (info.shouldSync(1)) {
                val paginationBundle: Bundle = Bundle(requireArguments())
                paginationBundle.putLong(IntentActions.EXTRA_USER_ID, info.userId)

                // restartLoader replaces any running loader 160, so its data is read again for the
                // new user id instead of being reused.
                loaders.restartLoader(160, paginationBundle, detailLoaderCallbacks)

                loadSurvey(true)
            } else {
                NavigationUtils.destroyLoader(loaders, 160)
                NavigationUtils.destroyLoader(loaders, 164)
                NavigationUtils.destroyLoader(loaders, 165)
            }
            NavigationUtils.destroyLoader(loaders, 162)
        }
    }

    /**
     * Routes results by request code. 4 reloads the survey, 3 turns a search prompt into a
     * SearchActivity launch, 123 handles a newly posted topic, and 124 reloads the list when an
     * opened topic was deleted. Only RESULT_OK results do anything.
     */
    final override fun onChildActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onChildActivityResult(requestCode, resultCode, data)
        if (requestCode == 4) {
            val adapter = adapter

            if ((resultCode == Activity.RESULT_OK) && (adapter != null)) {
                // After request 4 succeeds, loaders 164 and 165 are dropped and the adapter's
                // survey is cleared before ads are placed again. The tracker's timestamp becomes
                // -1, and loadSurvey(true) then resets the tracker and loads anew.
                val loaders = LoaderManager.getInstance(this)

                NavigationUtils.destroyLoader(loaders, 164)
                NavigationUtils.destroyLoader(loaders, 165)

                adapter.survey = null
                adapter.addAdIfEnabled()

                if (screenTracker != null) {
                    screenTracker!!.setTimestamp(-1)
                }

                loadSurvey(true)
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The prompt's text and search method are copied over, and the group goes along as
                // the search item. The prompt config repeats the hint and filter used by the menu
                // search, so a prompt opened from the results behaves the same way.
                val searchIntent: Intent = Intent(context, SearchActivity::class.java)

                // A RESULT_OK from the prompt must carry data; the !! throws otherwise.
                searchIntent.putExtra(
                    SearchActivity.QUERY_TEXT,
                    data!!.getStringExtra(SearchPromptActivity.TEXT_KEY)
                )
                searchIntent.putExtra(
                    SearchActivity.SEARCH_METHOD_EXTRA,
                    data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY)
                )
                searchIntent.putExtra(SearchActivity.PZN_ENTRY_TYPE, 8)
                searchIntent.putExtra(SearchActivity.ITEM, this.group)

                val onlineBundle: Bundle = Bundle()

                onlineBundle.putBoolean(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false)
                onlineBundle.putString(SearchPromptActivity.SEARCH_HINT_KEY, getString(R.string.msg_for_er_d05))
                onlineBundle.putParcelable(SearchPromptActivity.TRACKING_ACTION_KEY, this.discussionFilter)

                searchIntent.putExtra(SearchActivity.SEARCH_PROMPT_CONFIG, onlineBundle)

                startActivity(searchIntent)
            }
        } else if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                val topic = CommonUtils.getParcelableExtraCompat(
                    data!!,
                    CommunityCreateTopicActivity.EXTRA_RESULT,
                    Topic2::class.java
                )

                if (topic != null) {
                    // The posted topic counts in the header, and the list is read again from its
                    // first page, which the newest topic heads.
                    group.count++
                    showTopicCount(requireView().findViewById(R.id.included_community_profile))
                    paginator!!.page = 1
                    paginator!!.loadCurrentPage()

                    // Opens the new topic's screen through request code 124, so its result comes
                    // back to the 124 branch below. The flag passed to putViewExtras is whether
                    // the group's groupId equals the topic's slug.
                    val intent = CommunityActivity.createIntent(
                        requireContext(),
                        topic.ctaText
                    )

                    CommunityActivity.putViewExtras(
                        intent,
                        this.group.groupId.equals(topic.slug),
                        true
                    )

                    handleActivityResult(124, intent)

                    val eventTracker = tracker

                    // Reports the created discussion with its category, title, the group's
                    // attachments and the pinned flag.
                    eventTracker!!.dispatchEvent(
                        null, "Create_discussion", eventTracker
                            .buildDiscussionParams(
                                topic.category,
                                "Community",
                                "Group_detail", topic.title, group.attachments, topic.pinned
                            )
                    )
                } else {
                    // A null topic still refreshes the first page, and the case is logged.
                    paginator!!.page = 1
                    paginator!!.loadCurrentPage()

                    CrashLog.logError(
                        "com.zennezo.ui.fragment.F0", "Topic shouldn't be null, REQUEST_CODE: "
                                + requestCode
                    )
                }
            }
        } else if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Only a topic screen reporting a deletion reloads from page 1. A result with
                    // no data changes nothing.
                    if (data.getBooleanExtra(CommunityMessagesArgs.TOPIC_DELETED_EXTRA, false)) {
                        paginator!!.page = 1
                        paginator!!.loadCurrentPage()
                    }
                } else {
                    CommunityMessagesArgs.TOPIC_EXTRA
                }
            }
        }
    }

    /**
     * Both menus are inflated into the same Menu. onPrepareMenuItems then hides the info item when
     * there is no description.
     */
    final override fun onCreateMenuItems(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.community_search, menu)
        inflater.inflate(R.menu.community_info, menu)
    }

    final override fun onMenuItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // The search item opens the prompt with request code 3, and onChildActivityResult turns
        // its answer into a search.
        if (itemId == R.id.community_search_item) {
            val onlineIntent = Intent(requireContext(), SearchPromptActivity::class.java)

            onlineIntent.putExtra(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false)
            onlineIntent.putExtra(SearchPromptActivity.SEARCH_HINT_KEY, getString(R.string.msg_for_er_d05))
            onlineIntent.putExtra(SearchPromptActivity.TRACKING_ACTION_KEY, this.discussionFilter)

            handleActivityResult(3, onlineIntent)

            return true
        } else if (itemId == R.id.community_info_item) {
            // The info item shows a dialog of type 15 with the group title, the stripped
            // description and a "got it" button, tagged GROUP_INFO_KEY.
            val args: Bundle? = Bundle()

            args!!.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 15)
            args.putCharSequence(BaseDialogFragment.TITLE_KEY, this.group.title.toString())
            args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, this.description)
            args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, requireContext().getString(R.string.got_it_button))

            val dialog: BaseDialogFragment = BaseDialogFragment()

            dialog.arguments = args

            dialog.show(childFragmentManager, GROUP_INFO_KEY)

            return true
        }

        return false
    }

    final override fun onPrepareMenuItems(menu: Menu) {
        val infoItem = menu.findItem(R.id.community_info_item)

        infoItem.isVisible = this.hasDescription
    }

    final override fun getSubtitle(): String = "Group_detail"

    final override fun onFirstScreenView() {
        tracker!!.trackScreenView(requireActivity(), "Group_detail", "Community", null)
    }

    final override fun onScreenTracked() {
        // The section is the first attachment's name, or "" when the group has no attachments. For
        // example, one attachment named "x" sends internal_section "x". A null first element makes
        // the !! throw.
        val attachments: Array<Attachment?>? = this.group.attachments
        val section = if (attachments != null && attachments.size != 0) attachments[0]!!.name else ""

        val eventTracker = tracker
        val groupId: String? = this.group.groupId

        val params = LinkedHashMap<String, String?>()
        params["internal_section"] = section
        params["internal_page_id"] = groupId
        // TrackingManager adds the page fields for this fragment to the same map before it is
        // sent.
        TrackingManager.putPageFields(params, this)

        eventTracker!!.sendEvent("community_group_details_screen_view", params, null)
    }

    final override fun getDescription(): String? {
        return "Community"
    }

    final override fun getImageUrl(): String? {
        return "community"
    }

    final override fun getLayoutId(): Int {
        return R.layout.fragment_community_group_messages
    }

    final override fun getCacheKey(): String {
        return "com.zennezo.ui.fragment.F0"
    }

    /**
     * Requests a page. The arguments are copied, the position is added as PAGE_KEY along with the
     * current account, and the loader is started. createLoader reads these values back. It returns
     * false without loading when detached.
     */
    final override fun isItemSelectable(position: Int): Boolean {
        if (host == null) {
            return false
        }

        val paginationBundle: Bundle = Bundle(requireArguments())

        paginationBundle.putInt(PAGE_KEY, position)
        paginationBundle.putParcelable(
            IntentActions.EXTRA_ACCOUNT,
            presenter.authState.account
        )

        this.startLoader(paginationBundle)

        return true
    }

    final override fun onResultCancelled(type: Int, result: Bundle?) {
        // NOP
    }

    /**
     * Wires the callback holders into the adapter. If the adapter's ads are off, they are switched
     * on and ads are placed once.
     */
    final override fun onAdapterAttached(v: FeedAdapter3) {
        v.activeFragment = topicsAdapterCallbacks
        v.detailFragment = pendingLoaderCallbacks
        v.fragmentCallbacks = membersCallbacks
        v.optionListener = joinCallbacks
        v.surveyFragment = postsCallbacks

        if (!v.adsEnabled) {
            v.adsEnabled = true
            v.addAdIfEnabled()
        }
    }

    /**
     * The adapter gets the parsed ad config and the page size, so ad slots follow the same paging
     * as the loader.
     */
    final override fun createAdapter(context: Context): FeedAdapter3? {
        return FeedAdapter3(
            context,
            this.communityAdsConfig,
            this.adsBatchSize,
            // Set in onCreateView, before SnackbarListFragment creates the adapter.
            imageLoader!!,
            adapterCallbacks
        )
    }

    /**
     * RecyclerView adds up the offsets of all decorations and draws them in the order added, so
     * the video overlay, added last, draws over the others.
     */
    final override fun decorateRecyclerView(recyclerView: RecyclerView) {
        AdUtils.addDebugInfo(recyclerView)

        val resources: Resources = recyclerView.resources
        val horizontalSpace: Int = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)

        recyclerView.addItemDecoration(SpacingItemDecoration(horizontalSpace))

        val leftBox: Int = resources.getDimensionPixelSize(R.dimen.group_post_list_item_left_box)
        val topBox: Int = resources.getDimensionPixelSize(R.dimen.group_post_list_item_very_bottom_padding)
        val bottomBox: Int = resources.getDimensionPixelSize(R.dimen.group_post_list_item_right_normal_box)

        recyclerView.addItemDecoration(SpacingItemDecoration(topBox, leftBox, bottomBox))
        recyclerView.addItemDecoration(
            BottomSpacingItemDecoration(
                recyclerView.resources,
                3
            )
        )

        val rightPadding: Int = resources.getDimensionPixelSize(R.dimen.group_post_list_item_left_box)

        recyclerView.addItemDecoration(SpacingItemDecoration2(resources, rightPadding))

        this.sectionDecoration = VideoOverlayDecoration.create(recyclerView.context)

        recyclerView.addItemDecoration(
            this.sectionDecoration!!
        )
    }

    /** The replayed request after sign-in, handed back by adsController (FragmentMessageHandler type 0). */
    final override fun onResult(restoreAction: Int, args: Bundle?) {
        // A replay without args is ignored. Action 1 joins or leaves according to
        // PENDING_ITEM_KEY, and action 2 repeats the click on the create-topic holder.
        if (args != null) {
            when (restoreAction) {
                1 -> setJoined(
                    args.getBoolean(PENDING_ITEM_KEY)
                )
                2 -> clickTarget!!.callOnClick()
                else -> {
                    // NOP
                }
            }
        }
    }

    /**
     * Builds the page loader from the bundle made by isItemSelectable. adsBatchSize is passed
     * along so each page matches the adapter's paging.
     */
    final override fun createLoader(args: Bundle): Loader<*> {
        val group = AppHelpers.getParcelableCompat(args, GROUP_KEY, Group2::class.java)
        val account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account::class.java)
        val page = args.getInt(PAGE_KEY)

        return AccountDataLoader2(requireContext(), account, group, page, adsBatchSize)
    }

    final override fun getLabel(): String? {
        return "d050d4fa8c7943e8b31a86ece1a7913e"
    }

    /**
     * After the base class has applied the page, ad requests are made for any ad position the new
     * data left without a cached request.
     */
    final override fun onPageLoaded(v: FeedAdapter3, l: Loader<*>, outcome: Outcome<*>, data: FeedPage?) {
        super.onPageLoaded(v, l, outcome, data)
        requestMissingAds(v)
    }

    /**
     * The bundle goes to adsController, which hands it back through onResult.
     */
    final override fun onAuthResultReceived(restoreAction: Int, result: Bundle?) {
        adsController.sendWithBundle(restoreAction, result)
    }

    final override fun restoreCachedData(v: FeedAdapter3, data: FeedPageCache, savedState: Bundle?) {
        // Updates are switched off while selection and items are replaced, then switched back on
        // before ads are inserted and refreshed.
        // (FeedAdapter3's adsEnabled is that switch; its super posts are items3, kept in AppCache.)
        v.adsEnabled = false
        v.setSelected(data)
        // The list is the one onSaveInstanceState stored. The identity check skips replacing it,
        // and the extra ad pass, when the adapter already holds that same list.
        val cachedItems =
            AppCache.getInstance().get(SUPER_POSTS_KEY) as MutableList<Topic2>?

        if (v.items3 !== cachedItems) {
            v.items3 = cachedItems
            v.addAdIfEnabled()
        }

        v.adsEnabled = true
        v.addAdIfEnabled()

        // Cached ad requests are dropped and every ad position is requested again, so restored ads
        // are not reused.
        refreshAds(v)
    }

    /**
     * Starts loader 161 for the given ad positions. An empty array does nothing. For more than ten
     * positions, a window of ten is chosen around the scroll position. With 30 positions and item
     * 50 of 100 first visible, progress is 0.5 and the start is 30*0.5-5 = 10, giving entries 10
     * to 19. At progress 0.9 the start is 22, which is moved back to 20 so the window ends at the
     * array's end.
     */
    fun requestAds(loaders: LoaderManager, expectedBatch: IntArray) {
        if (expectedBatch.size > 0) {
            var sparseBatch = expectedBatch

            // At most ten positions are requested, picked around the current scroll position
            if (expectedBatch.size > 10) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

                var progress = 0f

                if (layoutManager != null) {
                    val first: Int = layoutManager.findFirstVisibleItemPosition()
                    val total: Int = layoutManager.itemCount

                    if (total > 0) {
                        // Progress is 0 when the layout manager is missing or the list is empty,
                        // so the window then starts at the first position.
                        progress = (first.toFloat()) / total
                    }
                }

                sparseBatch = IntArray(10)

                if (expectedBatch.size > 10) {
                    var position = (expectedBatch.size * progress - 10 / 2.0f).toInt()

                    if (position < 0) {
                        position = 0
                    }

                    System.arraycopy(
                        expectedBatch,
                        if (position + 10 > expectedBatch.size) expectedBatch.size - 10 else position,
                        sparseBatch, 0, 10
                    )
                } else {
                    System.arraycopy(
                        expectedBatch,
                        0,
                        sparseBatch,
                        0,
                        expectedBatch.size
                    )
                }
            }

            // True when a request is already running or when positions were left out by the
            // window, so more requests still remain.
            val painMode: Boolean =
                (loader2.LoaderManager.getInstance(this).getLoader(161) != null) || (sparseBatch.size != expectedBatch.size)

            this.adsRequestPending = painMode

            val args = Bundle(2)

            args.putIntArray(ADS_EXPECTED_POSITIONS_KEY, sparseBatch)
            args.putString(ADS_ZD_CORE_CONTENT_URL_KEY, group.iconUrl)

            // initLoader rather than restartLoader, so a request already running for 161 is kept
            // and not replaced.
            // The ad callbacks (a LoaderCallbacks) run on the project's manager, where they destroy it too.
            loader2.LoaderManager.getInstance(this).initLoader(161, args, adsCallbacks)
        }
    }

    /**
     * Collects the ad positions that have no cached request. With adPositions [5, 15, 25] and only
     * 5 cached, [15, 25] are requested. With none missing, the empty array makes requestAds do
     * nothing.
     */
    fun requestMissingAds(v: FeedAdapter3) {
        if (this.adsEnabled) {
            val missingAds = LinkedList<Int?>()

            for (i in v.adPositions) {
                if (v.adRequestCache.get(i) == null) {
                    missingAds.add(i)
                }
            }

            val expectedBatch: IntArray = FeedAdapter3.toIntArray(missingAds)

            requestAds(LoaderManager.getInstance(this), expectedBatch)
        }
    }

    final override fun getLink(): String {
        return "group"
    }

    /**
     * Loads the survey only in pregnancy mode, once surveyLoader exists, and when the group's
     * first attachment has a non-empty name. That name becomes the section. The week comes from
     * the due date, or from PhotoTransform.TYPE_ONE when the due date is Long.MIN_VALUE. When sync
     * is set, the screen tracker is reset before loading.
     */
    fun loadSurvey(sync: Boolean) {
        val bundle = currentRequest
        val mode: UserState? = bundle.mode
        val attachments: Array<Attachment?>? = this.group.attachments

        if (mode != UserState.PREGNANCY || surveyLoader == null || attachments == null || attachments.size <= 0) {
            return
        }

        val name = attachments[0]!!.name

        if (TextUtils.isEmpty(name)) {
            return
        }

        val dueDate = bundle.dueDateOrDefault

        val phase = if (dueDate
            != Long.MIN_VALUE
        ) PregnancyTimeline(dueDate, System.currentTimeMillis()) else PhotoTransform.TYPE_ONE

        val weekNumber = MappingUtils.getPageCount(
            phase,
            7
        )

        val screenTracker = screenTracker

        if (screenTracker != null && sync) {
            screenTracker.resetAll()
        }

        val surveyLoader = surveyLoader
        val account = presenter.authState.account

        // The loader is given the current account and sync flag before load, along with the same
        // account in its args.
        surveyLoader!!.account = account
        surveyLoader.isSyncing = sync

        val surveyArgs = Bundle(3)

        surveyArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        surveyArgs.putString(Extras.EXTRA_SECTION, name)
        surveyArgs.putInt(Extras.EXTRA_WEEK, weekNumber)

        surveyLoader.load(surveyArgs, sync)
    }

    final override fun onResultReceived(type: Int, result: Bundle?) {
        // NOP
    }

    /**
     * Both parameters are ignored. When attached and an adapter exists, the ads are refreshed.
     */
    final override fun onRetryScheduled(delayMillis: Long, success: Boolean) {
        if (host == null) {
            return
        }

        val adapter = adapter

        if (adapter != null) {
            refreshAds(adapter)
        }
    }

    /**
     * Does nothing unless ads are enabled and some request is cached, so it never makes the first
     * requests; requestMissingAds does that. Otherwise it empties the cache, recycles the ad state
     * pool, places the slots again and requests all positions.
     */
    fun refreshAds(v: FeedAdapter3) {
        if (this.adsEnabled) {
            val cache = v.adRequestCache

            if (!cache.isEmpty()) {
                cache.clear()
                v.adStatePool.recycle()
                v.addAdIfEnabled()

                val expectedBatch: IntArray? = FeedAdapter3.toIntArray(v.adPositions)

                requestAds(LoaderManager.getInstance(this), expectedBatch!!)
            }
        }
    }

    /**
     * Stores each returned request in the adapter's cache under its expected position and
     * re-places ads once if any entry changed. A null list is ignored, and a null entry makes the
     * !! throw. It expects an adapter to exist.
     */
    fun applyAdRequests(bannerRequests: MutableList<BannerAdRequest?>?) {
        val adapter = adapter as FeedAdapter3
        var adAdded = false

        if (bannerRequests != null) {
            for (request in bannerRequests) {
                val pos = request!!.expectedPosition
                val cache = adapter.adRequestCache

                // Store the request only if another one is cached at that position.
                if (request !== cache.get(pos)) {
                    cache.put(pos, request)
                    adAdded = true
                }
            }

            if (adAdded) {
                adapter.addAdIfEnabled()
            }
        }
    }

    /**
     * The host must implement ActionBarHelper. The tracker is fetched or created for the
     * "Community" and "Group_detail" keys here, before onCreate uses it.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)

        this.toolbarHost = CommonUtils.requireCallbackHost(
            this, ActionBarHelper::class.java
        )

        this.screenTracker =
            FeedController.getOrCreate(context, "Community", "Group_detail")
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The group argument is required.
        this.group = AppHelpers.getParcelableCompat(
            requireArguments(),
            GROUP_KEY,
            Group2::class.java
        )!!
        this.discussionFilter =
            CommunityDiscussionFilter(
                this.group.title.toString(), "Community",
                "Group_detail", this.group.attachments
            )
        this.description = CommonUtils.stripHtmlImages(this.group.subtitle)
        this.hasDescription = !this.description.isNullOrEmpty()

        val context: Context = requireContext()

        // The page size of the group's discussions list (the topics loader's page size).
        val batchSize = RemoteConfigReader.getProvider(context).communityDiscussionsItemsPerPage
        // A remote value of 0 or less becomes 20. For example, 15 stays 15.
        val adsBatchSize = if (batchSize <= 0) 20 else batchSize

        this.adsBatchSize = adsBatchSize

        // Only the "CommunityDiscussionsAdsConfig" object is read, and every other top-level value
        // is skipped. The defaults are enabled, unlimited (-1) count, initial offset 5 and offset
        // 10.
        val configJson = RemoteConfigReader.getProvider(context).adTargetingConfig
        var adConfig: CommunityTopicsAdConfig? = null

        if (configJson != null && configJson.length != 0) {
            val reader = JsonReader(StringReader(configJson))

            try {
                if (reader.peek() != JsonToken.NULL) {
                    reader.beginObject()

                    var enabled = true
                    var maxCount = -1
                    var initialOffset = 5
                    var offset = 10

                    while (reader.hasNext()) {
                        if (reader.nextName() == "CommunityDiscussionsAdsConfig"
                            && reader.peek() != JsonToken.NULL
                        ) {
                            reader.beginObject()

                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Offset" -> {
                                        // A negative Offset becomes 10 and 0 becomes 1, so the
                                        // spacing is always at least 1. For example,
                                        // {"Offset":0,"MaxCount":3} gives offset 1 and maxCount 3,
                                        // with the other defaults.
                                        var nextInt = reader.nextInt()

                                        if (nextInt < 0) {
                                            nextInt = 10
                                        }

                                        offset = max(nextInt, 1)
                                    }
                                    "Enabled" -> enabled = reader.nextBoolean()
                                    "MaxCount" -> maxCount = reader.nextInt()
                                    "InitialOffset" -> {
                                        initialOffset = reader.nextInt()

                                        // A negative InitialOffset falls back to 5. Other unknown
                                        // keys are skipped.
                                        if (initialOffset < 0) {
                                            initialOffset = 5
                                        }
                                    }
                                    else -> reader.skipValue()
                                }
                            }

                            reader.endObject()
                            continue
                        }

                        reader.skipValue()
                    }

                    reader.endObject()

                    adConfig = CommunityTopicsAdConfig(enabled, initialOffset, offset, maxCount)
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("CommunityTopicsAdConfigReader", "Unable to parse content", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }

        // A missing, empty, JSON-null or malformed value all lead to the default config, with a
        // logged error.
        if (adConfig == null) {
            CrashLog.logError("CommunityTopicsAdConfigReader", "CommunityTopicsAdConfig content is missing or malformed")
            adConfig = CommunityTopicsAdConfig(true, 5, 10, -1)
        }

        communityAdsConfig = adConfig
        // A MaxCount of 0 turns ads off even when the config is enabled.
        adsEnabled = adConfig.isEnabled && (adConfig.maxCount != 0)

        this.screenTracker!!.onActivityCreated(savedInstanceState)
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is required. The image loader and the toolbar setup are tied to it.
        val root = super.onCreateView(inflater, container, savedInstanceState)!!

        this.imageLoader = BitmapShaders.with(this)

        val toolbar: Toolbar = root.findViewById(R.id.toolbar)

        this.toolbarHost!!.setupToolbar(toolbar)

        // This holder is later given the click listener and bottom insets in onViewCreated.
        this.clickTarget = root.findViewById(R.id.community_create_btn_holder)

        return root
    }

    /**
     * Undoes what onViewCreated set up: pending sign-in replays, the app bar listener, the
     * helper's registrations and any pending refreshRunnable post.
     */
    final override fun onDestroyView() {
        super.onDestroyView()

        this.adsController.clearPendingMessages()

        this.appBar.removeOnOffsetChangedListener(appBarOffsetListener)

        this.lifecycleHelper.runRetry()
        this.lifecycleHelper.unregisterAll()

        uiHandler.removeCallbacks(this.refreshRunnable)
    }

    /**
     * Paired with onResume. The receiver is unregistered, and the pause time is stored on the
     * tracker's refresh helper.
     */
    final override fun onPause() {
        super.onPause()

        lifecycleHelper.runRetryAlt()
        this.localBroadcastManager.unregisterReceiver(this.broadcastReceiver)
        this.screenTracker!!.refreshHelper.timestamp = System.currentTimeMillis()
    }

    /**
     * adsController and localBroadcastManager come from onViewCreated, which runs before any
     * resume.
     */
    final override fun onResume() {
        super.onResume()

        adsController.resume()
        lifecycleHelper.runReload()

        localBroadcastManager.registerReceiver(
            broadcastReceiver,
            IntentFilter(IntentActions.ACTION_ERROR)
        )
    }

    /**
     * Keeps the adapter's items3 in AppCache, or removes the key when there are none so a later
     * restore cannot pick up an older list. It expects the adapter to exist.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val adapter = adapter as FeedAdapter3
        val items = adapter.items3
        val cache = AppCache.getInstance()

        if (items != null) {
            cache.put(SUPER_POSTS_KEY, items)
        } else {
            cache.remove(SUPER_POSTS_KEY)
        }
    }

    /**
     * loadSurvey(false) leaves the tracker's state as it is, unlike the sync loads.
     */
    final override fun onStart() {
        super.onStart()

        this.lifecycleHelper.runRefresh()
        this.screenTracker!!.resume()

        loadSurvey(false)
    }

    final override fun onStop() {
        super.onStop()

        lifecycleHelper.runPrivacy()
        // The feed tracker's inactivity clock starts when the screen is left (FeedController.pause).
        this.screenTracker!!.pause()
    }

    /** The group's topic count in its header (the profile block). */
    private fun showTopicCount(details: View) {
        // Shows the topic count twice, as a plural label and as a formatted number. It is called
        // when the view is created and again after a topic is posted.
        val resources = details.resources
        (details.findViewById<View>(R.id.messages) as TextView).text =
            resources.getQuantityString(
                R.plurals.community_topic_counter, group.count
            )
        (details.findViewById<View>(R.id.messages_count) as TextView).text =
            CommonUtils.formatCount(resources, group.count)
    }

    /**
     * Wires the header, toolbar and loaders. adsController and localBroadcastManager are created
     * here, before onResume uses them. topicsLoader and surveyLoader are created last, so
     * loadSurvey has no effect during this method.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toggleMenuProvider(true)

        val clickTarget: View? = this.clickTarget

        clickTarget!!.setOnClickListener(this.onClickListener)

        setupBottomInsets(clickTarget)

        val details: View = view.findViewById(R.id.included_community_profile)
        val group = this.group
        val resources = details.resources

        (details.findViewById<View>(android.R.id.text1) as TextView).text = group.title

        showTopicCount(details)
        (details.findViewById<View>(R.id.replies) as TextView).text = resources.getQuantityString(
            R.plurals.community_reply_counter,
            group.replyCount
        )
        (details.findViewById<View>(R.id.replies_count) as TextView).text =
            CommonUtils.formatCount(resources, group.replyCount)

        val groupIcon: ImageView = details.findViewById<ImageView>(android.R.id.icon)
        val loader = imageLoader
        val image = group.link
        val request: ImageRequest

        // An empty link shows the default icon as it is. A URL is circle-cropped, with a
        // placeholder while loading and the default icon on error. Both are resized to the square
        // icon size.
        if (TextUtils.isEmpty(image)) {
            request = (loader as ImageLoaderImpl).loadResource(R.drawable.community_group_icon_default)
        } else {
            request = (loader as ImageLoaderImpl).loadUrl(image)
            request.transform(CircleCropDefault.INSTANCE)
            request.placeholder(R.drawable.community_group_icon_background)
            request.error(R.drawable.community_group_icon_default)
        }

        request.resizeDimen(R.dimen.community_group_icon_size, R.dimen.community_group_icon_size)
        request.centerCrop()
        request.into(groupIcon)

        this.joinButton =
            details.findViewById<View>(R.id.community_join_button) as Button

        joinButton!!.setOnClickListener(this.onClickListener)

        this.joinStatusView = details.findViewById(R.id.community_join_status)

        this.adsController = FragmentMessageHandler(this, 0)

        val topBar: CollapsingToolbarLayout = view.findViewById(R.id.topBar)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)

        val toolbarContext = toolbar.context

        this.appBarOffsetListener =
            CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(), topBar, toolbar)
        this.appBar = view.findViewById<View>(R.id.app_bar) as AppBarLayout

        appBar.addOnOffsetChangedListener(this.appBarOffsetListener)

        this.localBroadcastManager =
            LocalBroadcastManager.getInstance(toolbarContext)

        val loaders: LoaderManager = LoaderManager.getInstance(this)

        // Starts the first page. Its result goes through createLoader and onPageLoaded.
        paginator!!.loadCurrentPage()

        val contentLoader: ContentLoader = ContentLoader(this, toolbarContext, loaders)
        val account: Account? = presenter.authState.account
        val groupId: String? = this.group.groupId
        val status = Bundle(2)

        status.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        status.putString("EXTRA_GROUP_ID", groupId)

        // Loads the group's content for the current account and group id, passing false as the
        // second argument.
        contentLoader.load(status, false)

        val state: AccountSettings = presenter.authState

        // For a syncing account, joinState may still be null here, so the join button stays
        // disabled until a set arrives. initLoader reuses loaders 160 and 167 if they already
        // exist. Any other account gets an empty set, which shows "join" at once.
        if (state.shouldSync(1)) {
            this.updateJoinButton(this.joinState)

            val accountBundle = Bundle(1)

            accountBundle.putLong(IntentActions.EXTRA_USER_ID, state.userId)

            val paginationBundle: Bundle = Bundle(requireArguments())

            paginationBundle.putLong(IntentActions.EXTRA_USER_ID, state.userId)

            loaders.initLoader(160, paginationBundle, detailLoaderCallbacks)
            loaders.initLoader(
                167,
                accountBundle,
                statsCallbacks
            )
        } else {
            this.joinState = ItemKeySet2.EMPTY

            this.updateJoinButton(this.joinState)
        }


        this.topicsLoader = DecorationLoader(this, toolbarContext, loaders)
        this.surveyLoader = AccountLoaderTask(this, toolbarContext, loaders)
    }

    /**
     * true joins the group through GroupStateCommand.createJoin, and false runs a
     * GroupStateCommand with code 32. Each command runs with a null callback, and each path sends
     * its own tracking event.
     */
    fun setJoined(check: Boolean) {
        val state = presenter.authState
        val context = requireContext()
        val account = state.account

        if (check) {
            val cmd = GroupStateCommand.createJoin(
                account, group
            )
            cmd.execute(context, null)

            val eventTracker = tracker


            eventTracker!!.trackJoinGroup(
                "Community",
                "Group_detail", group.title.toString(), group.attachments
            )
        } else {
            val cmd = GroupStateCommand(account, 32, this.group, true)
            cmd.execute(context, null)

            val eventTracker = tracker


            eventTracker!!.dispatchEvent(
                null, "Leave_group", eventTracker.buildDiscussionParams(
                    "Community", "Group_detail", this.group.title.toString(), null,
                    this.group.attachments, null
                )
            )
        }
    }

    /**
     * Null keys disable both views. Otherwise, membership is whether keys contain the group, which
     * picks the label, text colour and background. The status view is animated only when its
     * visibility differs from membership. For example, a member with a hidden status scales from 0
     * to 1, and a non-member with a visible status scales to 0.
     */
    fun updateJoinButton(keys: ItemKeySet2?) {
        val joinButton: Button = this.joinButton!!
        val joinStatusView = this.joinStatusView!!

        if (keys != null) {
            val context: Context = joinButton.context
            val title: CharSequence?
            val joined: Boolean = keys.containsKey(group)
            val backgroundResId : Int

            if (joined) {
                title = context.getText(R.string.post_leave_button)
                joinButton.setTextColor(
                    ContextCompat.getColorStateList(
                        context, R.color.community_join_text_color
                    )
                )

                backgroundResId = R.drawable.button_alt_background
            } else {
                title = context.getText(R.string.community_join_group_button)
                joinButton.setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.color.community_invert_join_text_color
                    )
                )

                backgroundResId = R.drawable.button_invert_background
            }

            joinButton.text = title
            joinButton.setBackgroundResource(backgroundResId)
            joinButton.isEnabled = true

            val joinStatusVisible = (joinStatusView.visibility == View.VISIBLE)

            if (joinStatusVisible != joined) {
                val animTime: Int = joinStatusView.resources
                    .getInteger(android.R.integer.config_shortAnimTime)

                // The view is made visible before animating, so the scale change can be seen. The
                // listener gets the view, 0 and the membership.
                joinStatusView.visibility = View.VISIBLE
                joinStatusView.animate()
                    .setDuration(animTime.toLong())
                    .scaleX(if (joined) 1f else 0f)
                    .scaleY(if (joined) 1f else 0f)
                    .setListener(VisibilityAnimatorListener(joinStatusView, 0, joined))
            }

            joinStatusView.isEnabled = true
        } else {
            joinButton.isEnabled = false
            joinStatusView.isEnabled = false
        }
    }

    /**
     * The snackbar follows menu visibility: shown when the menu becomes visible and dismissed when
     * it is hidden. The isShownOrQueued checks avoid showing it twice or dismissing one that is
     * not shown.
     */
    final override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (this.snackbar != null) {
            if (menuVisible) {
                if (!this.snackbar!!.isShownOrQueued) {
                    this.snackbar!!.show()
                }
            } else if (this.snackbar!!.isShownOrQueued) {
                this.snackbar!!.dismiss()
            }
        }
    }
}
