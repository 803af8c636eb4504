package app.offers

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.R
import com.zennezo.abtest.AbTestConfig
import com.zennezo.abtest.HeaderIconUiData
import com.zennezo.abtest.resolveByState
import com.zennezo.abtest.resolveByStatus
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.TitleSource
import com.zennezo.ui.fragment.AppBarOffsetHelper
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.DateSetListener
import com.zennezo.ui.fragment.FragmentCallbackHolder
import com.zennezo.ui.fragment.TabProvider
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.Outcome
import com.zennezo.utils.SessionHost
import app.account.AccountUtil
import app.ads2.Address
import app.deeplink.CheckBoxTint
import app.deeplink.DeepLinkHandler
import app.decor.SpacingItemDecoration
import app.dialog2.ResultCallback
import app.extras.ExtraKeys
import app.forms2.CustomField
import app.forms2.Bounty
import app.forms2.Leadgen
import app.forms2.OfferSnapshot
import app.forms2.Offers
import app.forms2.UserData
import app.helpers.ConfigHelpers
import app.helpers.getMargins
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoaderImpl
import app.widget.InsetsMarginListener
import app.snackbar.SnackbarUtils
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.view.insets.addInsetsListener
import app.view.insets.setupRecyclerInsets
import app.view.insets.setupToolbarInsets
import impression.ImpressionListener
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OffersFragment: BaseCallbackFragment(), TitleSource, TabProvider, Trackable, ResultCallback {

    private var loaderManager: LoaderManager? = null

    private var activityHelper: CustomTabsLifecycleObserver? = null

    private var appBarLayout: AppBarLayout? = null
    private var appBarOffsetListener: AppBarOffsetHelper? = null

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var headerView: View? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: OffersAdapter? = null
    private var loadingView: View? = null

    private var snackbar: CustomSnackbar? = null

    /**
     * 0 is the registration flow; any other value is tracked as the deeplink flow.
     */
    private var flow: Int = 0
    /**
     * Offer to scroll to on the next load. It is kept across recreation through
     * onSaveInstanceState.
     */
    private var offerId: String? = null

    /**
     * Loading and submitting are tracked separately. The progress view shows while either is true.
     */
    var isLoading: Boolean = false
    var isSubmitting: Boolean = false

    override val tab: String
        get() = "Leadgen_offers"

    override fun getLabel(): String {
        return "b62110daf6f54d978583c5871a9ae580"
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        return ScreenSourceContext(getScreenSource()).apply {
            subSource = if (flow == 0) "registration" else "deeplink"
            tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            section = TrackingManager.modeName(currentRequest.accountStatus)
            pageType = "offers"
            // tag!! throws if the fragment was added without a tag.
            formId = FormatUtils.joinKeys(userManager?.getProperty(tag!!), abTestConfig.additionalTactic)
        }
    }

    private var impressionTracker: OffersImpressionTracker? = null

    private var actionBarHelper: ActionBarHelper? = null

    private var userManager: SessionHost? = null

    /**
     * Scoped to the parent fragment, so the state outlives this fragment's view and instance.
     */
    val viewModel: DataViewModel by viewModels({ requireParentFragment() })

    private val abTestConfig: AbTestConfig by lazy {
        // The config argument is required. Its first access throws if it is absent.
        arguments?.getParcelable<AbTestConfig>("OffersFragment.AB_TEST_CONFIG")!!
    }

    val calendar: Calendar = Calendar.getInstance()

    private val offersLoaderCallbacks = OffersLoaderCallbacks(this, 0)
    private val submitLoaderCallbacks = OffersLoaderCallbacks(this, 1)
    private val dateSetListener = OffersDateSetListener(this)

    override val title2: String
        get() = abTestConfig.additionalTactic

    override val imageUrl: String?
        get() = "offers"

    override val description: String
        get() = if (flow == 0) "Initial_registration" else "Deeplink"

    override val link: String
        get() = "leadgen_offers"

    override fun getDateSetListener(requestCode: Int): DateSetListener {
        return dateSetListener
    }

    override fun applyInsets(v: View) {
        val toolbar: Toolbar = v.findViewById(R.id.toolbar)
        toolbar.setupToolbarInsets()

        val list: RecyclerView = v.findViewById(android.R.id.list)
        list.setupRecyclerInsets()

        val headerView: View? = v.findViewById(R.id.header_container)
        val appBar: View? = v.findViewById(R.id.collapsing_toolbar_layout)

        // The header's initial margins are captured once, so the listener can add insets to them
        // rather than to already adjusted values.
        val lp = headerView!!.getMargins()
        appBar!!.addInsetsListener(InsetsMarginListener(headerView, lp))
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) = Unit

    override fun onFirstScreenView() {
        trackingManager.trackScreenView(requireActivity(), "Leadgen_offers", description, null)
    }

    override fun onScreenTracked() {
        trackingManager.trackScreenViewPage(this)
    }

    /**
     * Lazily caches the LoaderManager. onViewCreated resets the cache to null.
     */
    private fun getOffersLoaderManager(): LoaderManager {
        return loaderManager.let {
            if (it == null) {
                val lm = LoaderManager.getInstance(this)
                loaderManager = lm
                lm
            } else {
                it
            }
        }
    }

    /**
     * Form and tracking state live in the SavedStateHandle so they survive process recreation.
     * Each holder is created once and the same instance is stored under its key, so later in-place
     * changes are what gets saved.
     */
    class DataViewModel(
        application: Application,
        @JvmField val stateHandle: SavedStateHandle
    ): AndroidViewModel(application) {

        @JvmField val submittedOfferIds: ArrayList<String>
        @JvmField val adapterState: AdapterState
        @JvmField val engagementTracker: OffersFormListener

        var offers: Offers? = null

        init {
            submittedOfferIds = stateHandle.get<ArrayList<String>>(SUBMITTED_OFFER_IDS_KEY) ?: run {
                ArrayList<String>().also {
                    stateHandle[SUBMITTED_OFFER_IDS_KEY] = it
                }
            }

            adapterState = stateHandle.get<AdapterState>(ADAPTER_STATE_KEY) ?: run {
                AdapterState().also {
                    stateHandle[ADAPTER_STATE_KEY] = it
                }
            }

            engagementTracker = OffersFormListener(stateHandle.get<OffersState>(ENGAGEMENT_TRACKER_STATE_KEY) ?: run {
                OffersState(LinkedHashMap(), false).also {
                    stateHandle[ENGAGEMENT_TRACKER_STATE_KEY] = it
                }
            })

            // Treats an empty string like a missing one, so a blank name is refilled from the
            // account.
            fun SavedStateHandle.isNullOrEmpty(key: String): Boolean {
                val value: String? = get(key)
                return value == null || value.isEmpty()
            }

            // Prefill the address, names and state of residence from the account profile

            val app = application
            val webHelper = AccountUtil.getAccountInfo(app)

            // Prefill runs only with an account and never overwrites a value already in the
            // handle. The address is used only when none is stored and AddressStatus is 1. A
            // missing status reads as -1 and never matches.
            if (webHelper.hasAccount()) {
                if (stateHandle.get<Address>(FLAT_ADDRESS_KEY) == null &&
                        webHelper.getInt(-1, webHelper.account, "AddressStatus") == 1) {
                    stateHandle[FLAT_ADDRESS_KEY] = Address().apply {
                        line1 = webHelper.getString("Address1", null)
                        line2 = webHelper.getString("Address2", null)
                        city = webHelper.getString("City", null)
                        state = webHelper.getState()
                        zip = webHelper.getString("Zip", null)
                        postalCode = webHelper.getString("PostalCode", null)
                    }
                }

                if (stateHandle.isNullOrEmpty(FIRST_NAME_KEY)) {
                    stateHandle[FIRST_NAME_KEY] = webHelper.getString("FirstName", null)
                }
                if (stateHandle.isNullOrEmpty(LAST_NAME_KEY)) {
                    stateHandle[LAST_NAME_KEY] = webHelper.getString("LastName", null)
                }
                if (stateHandle.isNullOrEmpty(STATE_OF_RESIDENCE_KEY)) {
                    stateHandle[STATE_OF_RESIDENCE_KEY] = webHelper.getStateOfResidence()
                }
            }
        }

        companion object {
            private const val ENGAGEMENT_TRACKER_STATE_KEY = "OffersFragment.DataViewModel.ENGAGEMENT_TRACKER_STATE"
            private const val SUBMITTED_OFFER_IDS_KEY = "OffersFragment.DataViewModel.SUBMITTER_OFFERS_IDS"
            private const val ADAPTER_STATE_KEY = "OffersFragment.DataViewModel.ADAPTER_STATE"

            const val FIRST_NAME_KEY = "OffersFragment.DataViewModel.FIRST_NAME"
            const val LAST_NAME_KEY = "OffersFragment.DataViewModel.LAST_NAME"
            const val STATE_OF_RESIDENCE_KEY = "OffersFragment.DataViewModel.STATE_OF_RESIDENCE"
            const val FLAT_ADDRESS_KEY = "OffersFragment.DataViewModel.ADDRESS"
        }
    }

    /**
     * The registration flow resolves the header by the session host's navigation status. Any other
     * flow resolves it by the request's account status.
     */
    private fun headerIconData(): HeaderIconUiData {
        val abTestConfig = abTestConfig
        return if (flow == 0) {
            abTestConfig.resolveByStatus(userManager?.navigation)
        } else {
            abTestConfig.resolveByState(currentRequest.accountStatus)
        }
    }

    /**
     * A reload restarts the loader and drops any cached result. Otherwise an existing loader and
     * its result are reused. The progress state is raised only if it is not already showing.
     */
    fun loadOffers(reload: Boolean) {
        val lm = getOffersLoaderManager()
        val args = Bundle(1)
        args.putParcelable(ExtraKeys.ACCOUNT, account)

        if (!isLoading) {
            isLoading = true
            updateLoadingState()
        }

        if (reload) {
            lm.restartLoader(OFFERS_LOADER_ID, args, offersLoaderCallbacks)
        } else {
            lm.initLoader(OFFERS_LOADER_ID, args, offersLoaderCallbacks)
        }
    }

    /**
     * Stores the raw offers in the view model, then builds the shown list. Offers already
     * submitted are dropped, and Leadgen name fields are dropped once the name is known. Example:
     * 5 items with 2 submitted ids give 3 items, so the sizes differ and a new Offers is built.
     */
    fun setOffersData(data0: Offers?) {
        var data = data0
        val oldData = viewModel.offers
        viewModel.offers = data

        if (data != null) {
            val isFirstNameNullEmpty = viewModel.stateHandle.get<String>(DataViewModel.FIRST_NAME_KEY).isNullOrEmpty()
            val isLastNameNullEmpty = viewModel.stateHandle.get<String>(DataViewModel.LAST_NAME_KEY).isNullOrEmpty()
            val submittedOfferIdSet: MutableSet<String> = HashSet(viewModel.submittedOfferIds)
            val oldItems = data.items

            val filteredItems = data.items.filter {
                it.id !in submittedOfferIdSet
            }

            var fieldsChanged = false

            val mappedItems = filteredItems.map { offer ->
                if (offer !is Leadgen) return@map offer

                // The copy of customFields is made only when a removal is attempted. An untouched
                // offer keeps its original instance.
                val customFieldList = lazy { ArrayList(offer.customFields) }

                // Name fields whose values are already known are not shown again
                if (offer.hasFirstNameField.value && !isFirstNameNullEmpty) {
                    customFieldList.value.removeIf { it.name == UserData.FIRST_NAME }
                }

                if (offer.hasLastNameField.value && !isLastNameNullEmpty) {
                    customFieldList.value.removeIf { it.name == UserData.LAST_NAME }
                }

                // An uninitialized lazy means no name field was touched, so the offer is passed
                // through unchanged.
                if (!customFieldList.isInitialized()) return@map offer

                // A field list may have been copied without removing anything. The new Offers is
                // still built in that case, which is harmless.
                fieldsChanged = true

                Leadgen(
                    offer.id,
                    offer.sortOrder,
                    offer.isPreviewOffer,
                    offer.title,
                    offer.description,
                    offer.logoUrl,
                    offer.logoAltText,
                    offer.imageUrl,
                    offer.primaryCta,
                    offer.policyCta,
                    offer.termsOfUseCta,

                    offer.dataSharing,
                    offer.isAddressRequired,
                    offer.consentData,

                    customFieldList.value
                )
            }

            if (mappedItems.size != oldItems.size || fieldsChanged) {
                val newData = Offers(data.target, mappedItems)
                data = newData
            }
        }

        val adapter = adapter
        var reselect = false

        // The adapter is refreshed only when the list actually differs. The scroll reset is
        // requested only when the raw loaded data changed (oldData against data0), not when
        // filtering alone produced a new instance.
        if (adapter != null && adapter.items != data) {
            adapter.items = data
            adapter.refreshItems()

            if (oldData != data0) {
                impressionTracker?.cancelPending()
                reselect = true
            }
        }

        if (data != null) {
            val itemIsEmpty = data?.items?.isEmpty() ?: true

            if (itemIsEmpty) {
                setTitleAndSubtitle(getString(R.string.offers_empty_title), getString(R.string.offers_empty_message))
            } else {
                val headerIconData = headerIconData()
                setTitleAndSubtitle(headerIconData.title, headerIconData.description)
            }

            if (!itemIsEmpty) {
                // A pending offer id is used once and then cleared. If the offer is found, the app
                // bar collapses and the list scrolls to it, which takes the place of the
                // scroll-to-top.
                if (!offerId.isNullOrEmpty()) {
                    val tempOfferId = offerId!!
                    offerId = null

                    adapter?.apply {
                        val offerPosition = indexOfOffer(tempOfferId)
                        if (offerPosition != -1) {
                            appBarLayout?.setExpanded(false, true)
                            recyclerView?.scrollToPosition(offerPosition)
                            reselect = false
                        }
                    }
                }

                if (reselect) {
                    recyclerView?.scrollToPosition(0)
                }
            }
        }
    }

    fun onLinkClick(v: View, action: String?) {
        val ctx = v.context
        val handler: DeepLinkHandler = DeepLinkHandler()
        handler.setUrl(action)
        handler.setType(this)
        handler.setCustomTabConfig(activityHelper)

        val intent = handler.buildViewIntent(ctx)
        if (intent != null) {
            ctx.startActivity(intent)
        }
    }

    /**
     * Only non-empty values overwrite the stored names. Returns true when at least one stored name
     * changed.
     */
    fun updateNames(firstName: String?, lastName: String?): Boolean {
        var changed = false

        if (!firstName.isNullOrEmpty() && viewModel.stateHandle.get<String>(DataViewModel.FIRST_NAME_KEY) != firstName) {
            viewModel.stateHandle[DataViewModel.FIRST_NAME_KEY] = firstName
            changed = true
        }

        if (!lastName.isNullOrEmpty() && viewModel.stateHandle.get<String>(DataViewModel.LAST_NAME_KEY) != lastName) {
            viewModel.stateHandle[DataViewModel.LAST_NAME_KEY] = lastName
            changed = true
        }

        return changed
    }

    /**
     * A null or empty text hides its view. The header container is hidden when both title and
     * subtitle are hidden.
     */
    private fun setTitleAndSubtitle(title: String?, subtitle: String?) {
        titleView?.apply {
            text = title
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        subtitleView?.apply {
            text = subtitle
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        headerView?.apply {
            val visible = titleView?.visibility == View.VISIBLE || subtitleView?.visibility == View.VISIBLE
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun submitOffer(offer: Leadgen) {
        snackbar?.dismiss()
        snackbar = null

        val settings = AccountSettingsProvider.getCurrent()
        val offers = viewModel.offers
        // Without a loaded target, nothing can be submitted. The user sees a toast, and no loader
        // or progress state is started.
        val target = offers?.target ?: run {
            Toast.makeText(requireContext().applicationContext,
                R.string.loadOffers_error_submitted_message, Toast.LENGTH_LONG
            ).show()
            return
        }

        val loaderManager = getOffersLoaderManager()

        // Only one submission runs at a time. While the submitter loader exists, a further tap is
        // ignored.
        if (loaderManager.getLoader<Any>(OFFER_SUBMITTER_LOADER_ID) != null) return

        val adapterState = viewModel.adapterState
        var contentState = adapterState.contentState

        // The custom field state is created on first submit and stored back into adapterState. The
        // form values and the snapshot then read the same object.
        if (contentState == null) {
            contentState = CustomFieldsState()
            adapterState.contentState = contentState
        }

        // token!! throws if the current settings hold no token. The address is sent only for
        // offers that require it.
        val userData = UserData(
            settings.token!!,

            viewModel.stateHandle[DataViewModel.FIRST_NAME_KEY],
            viewModel.stateHandle[DataViewModel.LAST_NAME_KEY],

            if (offer.isAddressRequired) viewModel.stateHandle.get<Address>(DataViewModel.FLAT_ADDRESS_KEY) else null
        )

        // The progress state is set only after every early return above, so an aborted submit
        // never leaves the list disabled.
        if (!isSubmitting) {
            isSubmitting = true
            updateLoadingState()
        }

        // Capacity 6 matches the six entries put below.
        val args = Bundle(6)
        args.putParcelable(ExtraKeys.ACCOUNT, settings.account)
        // Long.MIN_VALUE marks a target with no child birthday.
        args.putLong(ExtraKeys.BIRTHDAY, target.child?.birthday ?: Long.MIN_VALUE)
        args.putBoolean(KEY_IS_TTC, target.ttcData != null)
        args.putParcelable(KEY_OFFER, offer)

        val snapshot: OfferSnapshot = run {
            val timestamp = System.currentTimeMillis()
            // Locale.US keeps the formatted dates in ASCII digits regardless of the device locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val state = contentState.getOfferState(offer.id)

            var residenceName: String? = null
            var residenceValue: String? = null
            // Only the state-of-residence field is captured separately. If several fields share
            // that name, the last one wins.
            val customFields = FieldValueCollector.collectValues(offer.customFields, state, dateFormat) { name, value ->
                if (UserData.STATE_OF_RESIDENCE == name) {
                    residenceName = name
                    residenceValue = value
                }
            }

            val consentData = offer.consentData
            val termsText = consentData?.text
            val consentItems = consentData?.items
            // Consents are collected only when both the consent data and its items are present.
            // Otherwise an empty list is sent.
            val consents = if (consentData != null && consentItems != null) {
                FieldValueCollector.collectValues(consentItems, state, dateFormat) { _, _ -> }
            } else {
                emptyList()
            }

            OfferSnapshot(offer.id, timestamp, termsText, customFields, consents,
                residenceName, residenceValue)
        }

        args.putParcelable(KEY_OFFER_SNAPSHOT, snapshot)
        args.putParcelable(KEY_USER_DATA, userData)
        loaderManager.initLoader(OFFER_SUBMITTER_LOADER_ID, args, submitLoaderCallbacks)
    }

    /**
     * Sends one engagement event per offer whose id parses as an integer; other ids are skipped.
     * Offers with no recorded metrics report EMPTY_METRICS, and nullable metrics are omitted
     * rather than sent as "null".
     */
    fun trackOfferEngagement() {
        val offers = viewModel.offers

        if (offers != null) {
            val tracker = viewModel.engagementTracker
            val tm = trackingManager
            val sourceContext = getScreenSourceContext()

            for (offer in offers.items) {
                val offerId = offer.id.toIntOrNull()
                if (offerId != null) {
                    val state = tracker.state as OffersState
                    val metrics: Metrics = state.metricsById[offer.id] ?: OffersFormListener.EMPTY_METRICS

                    val params = HashMap<String, String>(18)
                    params["offer_id"] = offerId.toString()
                    params["visible"] = metrics.visible.toString()
                    params["sort_order"] = offer.sortOrder.toString()
                    params["offer_version"] = 2.toString()
                    params["opt_in"] = metrics.optIn.toString()

                    val scrollDepth = metrics.scrollDepthInView?.toString()
                    if (scrollDepth != null) {
                        params["scroll_depth_in_view"] = scrollDepth
                    }
                    val timeSpent = metrics.timeSpentInView?.toString()
                    if (timeSpent != null) {
                        params["time_spent_in_view"] = timeSpent
                    }
                    val hideTapped = metrics.hideTapped?.toString()
                    if (hideTapped != null) {
                        params["hide_tapped"] = hideTapped
                    }

                    // The close tap is one value for the whole screen, repeated on every offer's
                    // event.
                    params["close_tapped"] = state.isCloseTapped.toString()
                    params["terms_link_tapped"] = metrics.termsLinkTapped.toString()
                    params["privacy_link_tapped"] = metrics.privacyLinkTapped.toString()

                    val optoutTapped = metrics.optoutLinkTapped?.toString()
                    if (optoutTapped != null) {
                        params["optout_link_tapped"] = optoutTapped
                    }

                    params["client_data_entered"] = metrics.clientDataEntered.toString()
                    tm.trackEvent("snowplow_offers_engagement", params, TrackingManager.toSourceParams(sourceContext))
                }
            }
        }
    }

    private fun onContinueClick(v: View) {
        // Engagement is sent before finishing, while the view model still holds the metrics.
        trackOfferEngagement()
        requireActivity().finish()
    }

    private fun onBountyCardClick(v: View, offer: Bounty) {
        onLinkClick(v, offer.primaryCta.url)
    }

    private fun onLeadgenCardClick(v: View, offer: Leadgen) {
        submitOffer(offer)
    }

    private fun onDisplayDatePicker(dialog: DialogFragment) {
        dialog.show(childFragmentManager, DIALOG_DATE_PICKER_TAG)
    }

    private fun onTrackClientDataEntered(offerId: String, field: CustomField) {
        viewModel.engagementTracker.onClientDataEntered(offerId)
    }

    private fun onTrackOfferCtaClick(v: View, offerId: String, cta: OffersFormListener.Cta) {
        viewModel.engagementTracker.onCtaClick(offerId, cta)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        activityHelper = CustomTabsLifecycleObserver(activity)

        actionBarHelper = CommonUtils.findCallbackHost(this, ActionBarHelper::class.java) as ActionBarHelper?
        userManager = CommonUtils.findCallbackHost(this, SessionHost::class.java) as SessionHost?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without arguments, flow stays at registration and only a saved offer id is restored.
        val flow = args?.getInt(EXTRA_FLOW, FLOW_REGISTRATION) ?: run {
            if (savedInstanceState != null) {
                offerId = savedInstanceState.getString(KEY_OFFER_ID, null)
            }
            return
        }

        this.flow = flow
        // With arguments, the offer id is read from them.
        this.offerId = args.getString(KEY_OFFER_ID, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_offers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener was added in onViewCreated. Removing it here keeps the old app bar from
        // calling into a destroyed view.
        appBarLayout?.removeOnOffsetChangedListener(appBarOffsetListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_OFFER_ID, offerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared so getOffersLoaderManager fetches a fresh instance for this view.
        loaderManager = null

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        actionBarHelper?.setToolbar(toolbar)

        loadingView = view.findViewById(R.id.progress_view)

        val collapsingToolbarLayout: CollapsingToolbarLayout? = view.findViewById(R.id.collapsing_toolbar_layout)
        appBarOffsetListener = AppBarOffsetHelper.attachWithDefaultColors(
            requireActivity(),
            collapsingToolbarLayout,
            toolbar
        )

        val appBar = view.findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout = appBar
        appBar.addOnOffsetChangedListener(appBarOffsetListener)

        val headerIconData: HeaderIconUiData = headerIconData()
        val imageLoaderImpl = BitmapShaders.getInstance(this) as ImageLoaderImpl

        imageLoaderImpl.loadUrl(headerIconData.headerIconUrl).loadInto(view.findViewById(R.id.header_image))

        view.findViewById<View>(R.id.header).apply {
            titleView = findViewById(R.id.title)
            subtitleView = findViewById(R.id.description)
            headerView = findViewById(R.id.header_text_container)
        }
        setTitleAndSubtitle(headerIconData.title, headerIconData.description)

        val ctx = view.context
        val list = view.findViewById<RecyclerView>(android.R.id.list)
        recyclerView = list

        list.apply {
            layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)
            addItemDecoration(SpacingItemDecoration(ctx))

            val resources = ctx.resources
            val defaultVerticalSpacing = resources.getDimensionPixelSize(R.dimen.default_vertical_spacing)
            val defaultHorizontalSpacing = resources.getDimensionPixelSize(R.dimen.default_horizontal_spacing)

            addItemDecoration(FieldItemDecoration(
                defaultVerticalSpacing, defaultHorizontalSpacing, 0, 54, 0))
            addItemDecoration(FieldItemDecoration(
                defaultVerticalSpacing, defaultHorizontalSpacing, resources.getDimensionPixelSize(R.dimen.android_day_height), 22, 1))
            itemAnimator = FieldItemAnimator(1)

            val state = viewModel.adapterState
            adapter = OffersAdapter(
                ctx,
                state,
                imageLoaderImpl,
                headerIconData.button,
                ::onContinueClick,
                ::onBountyCardClick,
                ::onLeadgenCardClick,
                ::onLinkClick,
                ::onDisplayDatePicker,
                ::onTrackClientDataEntered,
                ::onTrackOfferCtaClick
            ).apply {
                // Inside list.apply, the bare name adapter is the RecyclerView's property. The
                // fragment's own field must be set through this@OffersFragment.
                this@OffersFragment.adapter = this
                refreshItems()
            }
        }

        loadOffers(false)
        // The action raises the submitting progress state.
        NavigationUtils.restartLoaderWithAction(
                getOffersLoaderManager(), OFFER_SUBMITTER_LOADER_ID, offersLoaderCallbacks) {
            if (!isSubmitting) {
                isSubmitting = true
                updateLoadingState()
            }
        }

        ConfigHelpers.attachDatePickerListener(childFragmentManager, DIALOG_DATE_PICKER_TAG)

        impressionTracker = OffersImpressionTracker(this, trackingManager, viewLifecycleOwner,
                ViewModelProvider(this)[ImpressionListener::class.java]).apply {
            delayMillis = 0L
        }
        CheckBoxTint.attach(impressionTracker!!, recyclerView!!)

        registerBackButton(FragmentCallbackHolder(this, 6))
    }

    /**
     * The list is disabled while either loading or submitting. Rows are rebound only when the
     * enabled flag actually flips.
     */
    fun updateLoadingState() {
        val isLoading = isLoading || isSubmitting
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE

        adapter?.apply {
            val isEnabled = !isLoading
            if (enabled != isEnabled) {
                enabled = isEnabled
                notifyItemRangeChanged(0, rows.size)
            }
        }
    }

    override fun onResultReceived(requestCode: Int, data: Bundle?) {
    }

    companion object {
        private const val EXTRA_FLOW = "OffersFragment.FLOW"

        const val FLOW_REGISTRATION = 0

        private const val KEY_OFFER_ID = "OffersFragment.OFFER_ID"

        private const val KEY_OFFER = "OffersFragment.OFFER"

        private const val DIALOG_DATE_PICKER_TAG = "OffersFragment.DATE_PICKER"

        private const val OFFERS_LOADER_ID = 0

        private const val OFFER_SUBMITTER_LOADER_ID = 1

        private const val KEY_IS_TTC = "OffersFragment.IS_TTC"

        private const val KEY_OFFER_SNAPSHOT = "OffersFragment.OFFER_SNAPSHOT"
        private const val KEY_USER_DATA = "OffersFragment.USER_DATA"

        /**
         * Any previous snackbar is dismissed even when the fragment has no view. Client and
         * gateway timeouts (408, 504) get an indefinite snackbar with a retry action. Other codes
         * get a long one without an action, and a null message shows as empty text.
         */
        fun showErrorSnackbar(fragment: OffersFragment, outcome: Outcome, retryListener: () -> View.OnClickListener) {
            fragment.snackbar?.dismiss()
            fragment.snackbar = null
            val view = fragment.view ?: return
            val status = outcome.code
            val message = outcome.message ?: ""
            val snackbar = when (status) {
                // retryListener is invoked only for timeout codes.
                HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> SnackbarUtils.createActionSnackbar(view, message, BaseTransientBottomBar.LENGTH_INDEFINITE, 1, R.string.retry, retryListener())
                else -> SnackbarUtils.createSnackbar(view, message, BaseTransientBottomBar.LENGTH_LONG, 1)
            }
            snackbar.show()
            fragment.snackbar = snackbar
        }
    }
}
