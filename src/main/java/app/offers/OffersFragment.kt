/*
 * Shows a list of offer cards, lets the user fill in lead-gen fields and submit one offer at a
 * time, and reports per-offer engagement when the screen closes. Offers arrive through a
 * LoaderManager, and the callbacks pass them to setOffersData. That method drops offers already
 * submitted and name fields whose values are already known, then hands the list to the adapter.
 * State that must survive recreation (submitted ids, adapter state, engagement metrics, prefilled
 * names and address) lives in an activity-scoped DataViewModel backed by a SavedStateHandle. The
 * isLoading and isSubmitting flags drive updateLoadingState, and the adapter's callbacks call back
 * into this fragment's methods by name.
 */
package app.offers

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.HeaderIconUiData
import com.zennezo.abtest.OffersScreenContent
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.TitleSource
import com.zennezo.ui.fragment.CollapsingToolbarTinter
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
import app.feed.ui.CallbackRef
import app.feed.ui.StatusViews
import app.feed.ui.ViewClickDispatcher
import app.deeplink.DeepLinkHandler
import app.decor.SpacingItemDecoration
import app.dialog2.ResultCallback
import constants.Extras
import app.forms2.CustomField
import app.forms2.Bounty
import app.forms2.Leadgen
import app.forms2.OfferSnapshot
import app.forms2.Offers
import app.forms2.UserData
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoaderImpl
import app.widget.InsetsMarginListener
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.util.ListUtils
import app.view.insets.addInsetsListener
import app.view.insets.setupRecyclerInsets
import app.view.insets.setupToolbarInsets
import com.zennezo.tracking.Trackable
import kotlin.jvm.internal.Ref
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Besides the offer list, this class serves as a title source, tab provider, trackable screen and
 * dialog result callback for its host.
 */
class OffersFragment: BaseCallbackFragment(), TitleSource, TabProvider, Trackable, ResultCallback {

    /**
     * Cached by getOffersLoaderManager and cleared in onViewCreated, so every new view fetches the
     * manager again.
     */
    private var loaderManager: LoaderManager? = null

    private var activityHelper: CustomTabsLifecycleObserver? = null

    private var appBarLayout: AppBarLayout? = null
    /**
     * Added to the app bar in onViewCreated and removed in onDestroyView, so the listener never
     * outlives the view.
     */
    private var appBarOffsetListener: CollapsingToolbarTinter? = null

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var headerView: View? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: OffersAdapter? = null
    private var loadingView: View? = null

    /**
     * Holds the error snackbar currently shown, if any; submitOffer and showErrorSnackbar dismiss
     * it before going on, so this code keeps at most one on screen.
     */
    var snackbar: CustomSnackbar? = null

    /**
     * 0 is FLOW_REGISTRATION; any other value counts as the deep-link flow for the tracking
     * sub-source, the description, the header data and closeOffers.
     */
    private var flow: Int = 0
    /**
     * Id of an offer to scroll to once offers arrive; setOffersData clears it after one attempt,
     * and it is saved across recreation.
     */
    private var offerId: String? = null

    /**
     * These two flags are ORed in updateLoadingState: the progress view stays up and the cards
     * stay disabled while either one is true.
     */
    var isLoading: Boolean = false
    var isSubmitting: Boolean = false

    /**
     * Set once the screen has been closed, so a second close request does nothing.
     */
    var closeHandled: Boolean = false

    override fun getTrackingScreen(): String {
        return "Leadgen_offers"
    }

    override fun getTrackingSubSource(): String {
        // For example, flow 0 gives "registration", and flow 1 or any other value gives
        // "deeplink".
        return if (flow == 0) "registration" else "deeplink"
    }

    override fun getLabel(): String {
        return "b62110daf6f54d978583c5871a9ae580"
    }

    override fun getTrackingInfo(): ScreenSourceContext {
        return ScreenSourceContext(parentTrackingInfo).apply {
            subSource = getTrackingSubSource()
            tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            section = TrackingManager.modeName(currentRequest.mode)
            pageType = "offers"
            // The form id joins the session property stored under this fragment's tag with the
            // additional tactic; tag!! throws if the fragment was added without a tag.
            formId = FormatUtils.joinKeys(userManager?.getProperty(tag!!), abTestConfig.additionalTactic)
        }
    }

    private var impressionTracker: OffersImpressionTracker? = null

    private var actionBarHelper: ActionBarHelper? = null

    private var userManager: SessionHost? = null

    /**
     * Scoped to the hosting activity, so the state outlives this fragment's view and instance.
     */
    val viewModel: DataViewModel by viewModels({ requireActivity() })

    private val abTestConfig: OffersScreenContent by lazy {
        // The remote offers screen content, or the built-in one when it is missing or malformed.
        OffersFragmentAction(this, 0).invoke() as OffersScreenContent
    }

    val calendar: Calendar = Calendar.getInstance()

    /**
     * Two instances of the same callbacks class: the first is registered under OFFERS_LOADER_ID
     * and the second under OFFER_SUBMITTER_LOADER_ID.
     */
    private val offersLoaderCallbacks = OffersLoaderCallbacks(this, 0)
    private val submitLoaderCallbacks = OffersLoaderCallbacks(this, 1)
    /**
     * A single listener that getTab returns for every request code.
     */
    private val dateSetListener = CustomFieldDateListener(this)

    override fun getTitle2(): String? {
        return abTestConfig.additionalTactic
    }

    override fun getImageUrl(): String {
        return "offers"
    }

    override fun getDescription(): String {
        return if (flow == 0) "Initial_registration" else "Deeplink"
    }

    override fun getLink(): String {
        return "leadgen_offers"
    }

    /**
     * requestCode is ignored, so every date request from the tab goes to the same listener.
     */
    override fun getTab(requestCode: Int): DateSetListener {
        return dateSetListener
    }

    /**
     * Both the header container and the collapsing toolbar must be in the layout, because the !!
     * calls throw otherwise; the header keeps its original margins and the listener adds the
     * insets to them.
     */
    override fun applyInsets(v: View) {
        val toolbar: Toolbar = v.findViewById(R.id.toolbar)
        setupToolbarInsets(toolbar)

        val list: RecyclerView = v.findViewById(android.R.id.list)
        setupRecyclerInsets(list)

        val headerView: View? = v.findViewById(R.id.header_container)
        val appBar: View? = v.findViewById(R.id.collapsing_toolbar_layout)

        val lp = AppHelpers.getMargins(headerView!!)
        addInsetsListener(appBar!!, InsetsMarginListener(headerView, lp))
    }

    override fun onResultCancelled(requestCode: Int, data: Bundle?) = Unit

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Leadgen_offers", getDescription(), null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * Gets the fragment's LoaderManager on first use and caches it until onViewCreated clears the
     * cache.
     */
    fun getOffersLoaderManager(): LoaderManager {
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
     * Each piece of state is read from the handle under its key. When the key is missing, a fresh
     * object is created and put in the handle, so later changes to that same object are what the
     * handle holds.
     */
    class DataViewModel(
        application: Application,
        @JvmField val dataStore: SavedStateHandle
    ): AndroidViewModel(application) {

        @JvmField val submittedOfferIds: ArrayList<String>
        @JvmField internal val adapterState: AdapterState
        @JvmField internal val engagementTracker: OffersFormListener

        var offers: Offers? = null

        init {
            submittedOfferIds = dataStore.get<ArrayList<String>>(SUBMITTED_OFFER_IDS_KEY) ?: run {
                ArrayList<String>().also {
                    dataStore[SUBMITTED_OFFER_IDS_KEY] = it
                }
            }

            adapterState = dataStore.get<AdapterState>(ADAPTER_STATE_KEY) ?: run {
                AdapterState().also {
                    dataStore[ADAPTER_STATE_KEY] = it
                }
            }

            engagementTracker = OffersFormListener(dataStore.get<OffersState>(ENGAGEMENT_TRACKER_STATE_KEY) ?: run {
                OffersState(LinkedHashMap(), false).also {
                    dataStore[ENGAGEMENT_TRACKER_STATE_KEY] = it
                }
            })

            // A stored value that is null or empty counts as missing, so the profile value can
            // fill it in.
            fun SavedStateHandle.isNullOrEmpty(key: String): Boolean {
                val value: String? = get(key)
                return value == null || value.isEmpty()
            }

            // Prefill the address, names and state of residence from the account profile

            val app = application
            val webHelper = AccountUtil.getAccountInfo(app)

            // Profile data is only used when an account exists, and the values already in the
            // handle win over the profile.
            if (webHelper.hasAccount()) {
                if (dataStore.get<Address>(FLAT_ADDRESS_KEY) == null &&
                        webHelper.getInt(-1, webHelper.account, "AddressStatus") == 1) {
                    dataStore[FLAT_ADDRESS_KEY] = Address().apply {
                        line1 = webHelper.getString("Address1", null)
                        line2 = webHelper.getString("Address2", null)
                        city = webHelper.getString("City", null)
                        state = webHelper.getState()
                        zip = webHelper.getString("Zip", null)
                        postalCode = webHelper.getString("PostalCode", null)
                    }
                }

                // Names the user already typed are kept; only missing or empty names are taken
                // from the profile.
                if (dataStore.isNullOrEmpty(FIRST_NAME_KEY)) {
                    dataStore[FIRST_NAME_KEY] = webHelper.getString("FirstName", null)
                }
                if (dataStore.isNullOrEmpty(LAST_NAME_KEY)) {
                    dataStore[LAST_NAME_KEY] = webHelper.getString("LastName", null)
                }
                if (dataStore.isNullOrEmpty(STATE_OF_RESIDENCE_KEY)) {
                    dataStore[STATE_OF_RESIDENCE_KEY] = webHelper.getStateOfResidence()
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
     * In the registration flow, the header content comes from the session host's navigation (null
     * when there is no host); otherwise it comes from the current request mode.
     */
    private fun headerIconData(): HeaderIconUiData {
        val abTestConfig = abTestConfig
        return if (flow == 0) {
            AbTestParser.resolveStatus(abTestConfig, userManager?.navigation) as HeaderIconUiData
        } else {
            AbTestParser.resolveByState(abTestConfig, currentRequest.mode) as HeaderIconUiData
        }
    }

    /**
     * With reload false, initLoader reuses an existing loader and its last result, for example
     * after recreation. With reload true, restartLoader throws that away and fetches again.
     */
    fun loadOffers(reload: Boolean) {
        val lm = getOffersLoaderManager()
        val args = Bundle(1)
        args.putParcelable(Extras.ACCOUNT, account)

        // The flag and the progress view are only touched when loading was not already in
        // progress.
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
     * The raw result is stored in the view model as is, and a filtered copy goes to the adapter.
     * For example, with three offers where one id is in submittedOfferIds, two remain; 2 is not 3,
     * so a new Offers is built from the same target.
     */
    fun setOffersData(data0: Offers?) {
        var data = data0
        val oldData = viewModel.offers
        viewModel.offers = data

        if (data != null) {
            val isFirstNameNullEmpty = viewModel.dataStore.get<String>(DataViewModel.FIRST_NAME_KEY).isNullOrEmpty()
            val isLastNameNullEmpty = viewModel.dataStore.get<String>(DataViewModel.LAST_NAME_KEY).isNullOrEmpty()
            // A set copy gives constant-time lookups while filtering.
            val submittedOfferIdSet: MutableSet<String> = HashSet(viewModel.submittedOfferIds)
            val oldItems = data.items

            val filteredItems = data.items.filter {
                it.id !in submittedOfferIdSet
            }

            var fieldsChanged = false

            val mappedItems = filteredItems.map { offer ->
                if (offer !is Leadgen) return@map offer

                // The copy of the field list is only made when a field may be removed;
                // isInitialized then shows whether this offer needs rebuilding.
                val customFieldList = lazy { ArrayList(offer.customFields) }

                // Name fields whose values are already known are not shown again
                if (offer.hasFirstNameField.value && !isFirstNameNullEmpty) {
                    customFieldList.value.removeIf { it.id == "app:FIRST_NAME" }
                }

                if (offer.hasLastNameField.value && !isLastNameNullEmpty) {
                    customFieldList.value.removeIf { it.id == "app:LAST_NAME" }
                }

                // Offers whose field list was never copied pass through as the same object. Once
                // the copy exists, the offer is rebuilt even if removeIf matched nothing.
                if (!customFieldList.isInitialized()) return@map offer

                fieldsChanged = true

                // Same values as the incoming offer except the custom field list, which lacks the
                // known name fields.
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

            // A new Offers is only allocated when items were dropped or fields were removed, so an
            // unchanged result keeps its identity.
            if (mappedItems.size != oldItems.size || fieldsChanged) {
                val newData = Offers(data.target, mappedItems)
                data = newData
            }
        }

        val adapter = adapter
        var reselect = false

        // The adapter is only refreshed when its content differs from the filtered data. This
        // comparison uses the filtered list, while the one below uses the raw incoming data.
        if (adapter != null && adapter.content != data) {
            adapter.content = data
            adapter.refreshItems()

            // A new raw result resets the impression tracking and asks for a scroll back to the
            // top, unless a deep-linked offer is found below.
            if (oldData != data0) {
                impressionTracker?.resetAll()
                reselect = true
            }
        }

        if (data != null) {
            // data is non-null here, so the empty case means the list is empty after submitted
            // offers were removed.
            val itemIsEmpty = data?.items?.isEmpty() ?: true

            if (itemIsEmpty) {
                setTitleAndSubtitle(getString(R.string.offers_empty_title), getString(R.string.offers_empty_message))
            } else {
                val headerIconData = headerIconData()
                setTitleAndSubtitle(headerIconData.title, headerIconData.description)
            }

            if (!itemIsEmpty) {
                // The pending offer id is used once: it is cleared whether or not the offer is
                // present, and when the offer is missing the list goes to the top instead.
                if (!offerId.isNullOrEmpty()) {
                    val tempOfferId = offerId!!
                    offerId = null

                    adapter?.apply {
                        val offerPosition = indexOfOffer(tempOfferId)
                        if (offerPosition != -1) {
                            // The app bar collapses so the scrolled-to card is not hidden under
                            // the expanded header.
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

    /**
     * Builds a view intent for the action URL, tagged with this screen's link type and using the
     * custom-tab settings made in onAttach.
     */
    fun openLink(v: View, action: String?) {
        val ctx = v.context
        val handler: DeepLinkHandler = DeepLinkHandler()
        handler.setUrl(action)
        handler.setType(getLink())
        handler.setCustomTabConfig(activityHelper)

        val intent = handler.buildViewIntent(ctx)
        // When the handler cannot build an intent, the tap does nothing.
        if (intent != null) {
            ctx.startActivity(intent)
        }
    }

    /**
     * A date picked for a lead-gen field (CustomFieldDateListener has stored it): the offer counts
     * as having client data entered, and only that field's row of the card is redrawn.
     */
    fun onCustomFieldDateSet(offerId: String, field: CustomField) {
        (viewModel.engagementTracker.data as OffersState).getOrCreateMetrics(offerId).clientDataEntered = true
        adapter?.apply {
            val position = indexOfOffer(offerId)
            if (position != -1) {
                notifyItemChanged(position, field)
            }
        }
    }

    /**
     * Returns true when at least one stored name changed. A null or empty argument never clears a
     * stored name, and a value equal to the stored one is not counted as a change.
     */
    fun updateNames(firstName: String?, lastName: String?): Boolean {
        var changed = false

        if (!firstName.isNullOrEmpty() && viewModel.dataStore.get<String>(DataViewModel.FIRST_NAME_KEY) != firstName) {
            viewModel.dataStore[DataViewModel.FIRST_NAME_KEY] = firstName
            changed = true
        }

        if (!lastName.isNullOrEmpty() && viewModel.dataStore.get<String>(DataViewModel.LAST_NAME_KEY) != lastName) {
            viewModel.dataStore[DataViewModel.LAST_NAME_KEY] = lastName
            changed = true
        }

        return changed
    }

    /**
     * Each text view is hidden when its text is empty, and the header container is hidden only
     * when both are.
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

    /**
     * Builds the loader arguments from the offer, the stored user data and the answers collected
     * from the adapter state, then starts the submitter loader.
     */
    fun submitOffer(offer: Leadgen) {
        snackbar?.dismiss()
        snackbar = null

        val settings = presenter.getAuthState()
        val offers = viewModel.offers
        // Without loaded offers or their target there is nothing to submit against, so a toast is
        // shown and no loader is started.
        val target = offers?.target ?: run {
            Toast.makeText(requireContext().applicationContext,
                R.string.loadOffers_error_submitted_message, Toast.LENGTH_LONG
            ).show()
            return
        }

        val loaderManager = getOffersLoaderManager()

        // While a submitter loader exists, another submit request is dropped, so only one
        // submission runs at a time.
        if (loaderManager.getLoader<Any>(OFFER_SUBMITTER_LOADER_ID) != null) return

        val adapterState = viewModel.adapterState
        var contentState = adapterState.contentState

        // The answer state is created on first submit and stored on the shared adapter state, so
        // it lives as long as the view model.
        if (contentState == null) {
            contentState = CustomFieldsState()
            adapterState.contentState = contentState
        }

        // The token must be present, because !! throws otherwise. The address is only sent when
        // the offer requires one, and otherwise it is null even if one is stored.
        val userData = UserData(
            settings.token!!,

            viewModel.dataStore[DataViewModel.FIRST_NAME_KEY],
            viewModel.dataStore[DataViewModel.LAST_NAME_KEY],

            if (offer.isAddressRequired) viewModel.dataStore.get<Address>(DataViewModel.FLAT_ADDRESS_KEY) else null
        )

        if (!isSubmitting) {
            isSubmitting = true
            updateLoadingState()
        }

        val args = Bundle(6)
        args.putParcelable(Extras.ACCOUNT, settings.account)
        // Long.MIN_VALUE stands in for a target without a child birthday.
        args.putLong(Extras.BIRTH_DATE, target.child?.birthday ?: Long.MIN_VALUE)
        // True exactly when the target has a ttc value.
        args.putBoolean(KEY_IS_TTC, target.ttc != null)
        args.putParcelable(KEY_OFFER, offer)

        val snapshot: OfferSnapshot = run {
            val timestamp = System.currentTimeMillis()
            // A fixed US locale keeps the date text in yyyy-MM-dd with ASCII digits, whatever the
            // device locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val state = contentState.getOfferState(offer.id)

            // The app's own name fields are not sent as answers: their texts are kept as the
            // snapshot's first and last name.
            val firstName = Ref.ObjectRef<String?>()
            val lastName = Ref.ObjectRef<String?>()
            val customFields = FieldValueCollector.collectValues(offer.customFields, state, dateFormat,
                ViewCallback(0, firstName, lastName))

            val consentData = offer.consentData
            val termsText = consentData?.text
            val consentItems = consentData?.items
            val consents = if (consentData != null && consentItems != null) {
                // Consent items use a callback that does nothing, so the names only ever come from
                // the custom fields.
                FieldValueCollector.collectValues(consentItems, state, dateFormat) { _, _ -> }
            } else {
                emptyList()
            }

            OfferSnapshot(offer.id, timestamp, termsText, customFields, consents,
                firstName.element, lastName.element)
        }

        args.putParcelable(KEY_OFFER_SNAPSHOT, snapshot)
        args.putParcelable(KEY_USER_DATA, userData)
        // The guard above means no submitter loader exists here, so initLoader always starts a new
        // one with these arguments.
        loaderManager.initLoader(OFFER_SUBMITTER_LOADER_ID, args, submitLoaderCallbacks)
    }

    /**
     * Sends one engagement event for each offer whose id parses as an integer; offers with
     * non-numeric ids are skipped.
     */
    fun trackOfferEngagement() {
        val offers = viewModel.offers

        if (offers != null) {
            val tracker = viewModel.engagementTracker
            val tm = this.tracker
            val sourceContext = getAction2()

            for (offer in offers.items) {
                val offerId = offer.id.toIntOrNull()
                if (offerId != null) {
                    val state = tracker.data as OffersState
                    // An offer with no recorded metrics is reported with the shared empty metrics
                    // instead of being skipped.
                    val metrics: Metrics = state.metrics[offer.id] ?: OffersFormListener.emptyMetrics

                    // Optional metrics are only added when they are non-null, so the number of
                    // parameters varies between events.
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

                    // close_tapped belongs to the whole screen, so it has the same value in every
                    // offer's event.
                    params["close_tapped"] = state.closeTapped.toString()
                    params["terms_link_tapped"] = metrics.termsLinkTapped.toString()
                    params["privacy_link_tapped"] = metrics.privacyLinkTapped.toString()

                    val optoutTapped = metrics.optoutLinkTapped?.toString()
                    if (optoutTapped != null) {
                        params["optout_link_tapped"] = optoutTapped
                    }

                    params["client_data_entered"] = metrics.clientDataEntered.toString()
                    tm.sendSnowplowEvent("snowplow_offers_engagement", params, TrackingManager.buildSourceContextParams(sourceContext))
                }
            }
        }
    }

    /**
     * Engagement is reported before the screen leaves, because after that the view model state may
     * no longer be reachable from here.
     */
    fun closeOffers() {
        trackOfferEngagement()
        // In registration the step is done: the flow goes on to its next step, or ends with the
        // new account.
        val host = userManager
        // In the registration flow, the host is notified under this fragment's tag (tag!! requires
        // one). Without a host, or in any other flow, the activity finishes.
        if (flow == 0 && host != null) {
            host.showMessage(tag!!)
        } else {
            requireActivity().finish()
        }
    }


    /**
     * The action bar helper and session host are looked up from the hosting chain, and either one
     * may be null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        activityHelper = CustomTabsLifecycleObserver(activity)

        actionBarHelper = CommonUtils.findCallbackHost(this, ActionBarHelper::class.java)
        userManager = CommonUtils.findCallbackHost(this, SessionHost::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without arguments, flow stays 0 and only the saved offer id is restored.
        val flow = args?.getInt(EXTRA_FLOW, FLOW_REGISTRATION) ?: run {
            if (savedInstanceState != null) {
                offerId = savedInstanceState.getString(KEY_OFFER_ID, null)
            }
            return
        }

        this.flow = flow
        // With arguments, the offer id is read from saved state when present, else from them.
        this.offerId = if (savedInstanceState != null) {
            savedInstanceState.getString(KEY_OFFER_ID, null)
        } else {
            args.getString(KEY_OFFER_ID, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_offers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        appBarLayout?.removeOnOffsetChangedListener(appBarOffsetListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_OFFER_ID, offerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view gets a fresh LoaderManager lookup instead of one cached for the old view.
        loaderManager = null

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        actionBarHelper?.setupToolbar(toolbar)

        loadingView = view.findViewById(R.id.progress_view)

        val collapsingToolbarLayout: CollapsingToolbarLayout? = view.findViewById(R.id.collapsing_toolbar_layout)
        appBarOffsetListener = CollapsingToolbarTinter.attachWithDefaultColors(
            requireActivity(),
            collapsingToolbarLayout,
            toolbar
        )

        val appBar = view.findViewById<AppBarLayout>(R.id.app_bar_layout)
        appBarLayout = appBar
        appBar.addOnOffsetChangedListener(appBarOffsetListener)

        // The header image, title and subtitle come from the same data that setOffersData uses
        // when it resets the title.
        val headerIconData: HeaderIconUiData = headerIconData()
        val imageLoaderImpl = BitmapShaders.getInstance(this) as ImageLoaderImpl

        imageLoaderImpl.loadUrl(headerIconData.headerIconUrl).into(view.findViewById<ImageView>(R.id.header_image))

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

            addItemDecoration(ItemTypeFilter(
                defaultVerticalSpacing, defaultHorizontalSpacing, 0, 54, 0))
            addItemDecoration(ItemTypeFilter(
                defaultVerticalSpacing, defaultHorizontalSpacing, resources.getDimensionPixelSize(R.dimen.android_day_height), 22, 1))
            itemAnimator = FieldItemAnimator(1)

            val state = viewModel.adapterState
            // The adapter reaches this fragment's handlers through references that name methods,
            // such as closeOffers, openLink and onDisplayDatePicker, instead of through lambdas.
            adapter = OffersAdapter(
                ctx,
                state,
                imageLoaderImpl,
                headerIconData.button,
                CallbackRef(1, this@OffersFragment, OffersFragment::class.java, "closeOffers",
                    "closeOffers(Landroid/view/View;)V", 0, 3),
                ViewClickDispatcher(2, this@OffersFragment, OffersFragment::class.java, "onBountyCardClick",
                    "onBountyCardClick(Landroid/view/View;Lapp/forms2/Bounty;)V", 0, 10),
                ViewClickDispatcher(2, this@OffersFragment, OffersFragment::class.java, "onLeadgenCardClick",
                    "onLeadgenCardClick(Landroid/view/View;Lapp/forms2/Leadgen;)V", 0, 11),
                ViewClickDispatcher(2, this@OffersFragment, OffersFragment::class.java, "openLink",
                    "openLink(Landroid/view/View;Ljava/lang/String;)V", 0, 12),
                CallbackRef(1, this@OffersFragment, OffersFragment::class.java, "onDisplayDatePicker",
                    "onDisplayDatePicker(Landroidx/fragment/app/DialogFragment;)V", 0, 4),
                ViewClickDispatcher(2, this@OffersFragment, OffersFragment::class.java, "onTrackClientDataEntered",
                    "onTrackClientDataEntered(Ljava/lang/String;Lapp/forms2/CustomField;)V", 0, 13),
                OffersActionReference(3, this@OffersFragment, OffersFragment::class.java, "onTrackOfferCtaClick",
                    "onTrackOfferCtaClick(Landroid/view/View;Ljava/lang/String;Lapp/offers/OfferActionType;)V", 0, 0)
            ).apply {
                // Inside list.apply, a bare adapter means the RecyclerView's own property, so the
                // fragment's field is set explicitly here.
                this@OffersFragment.adapter = this
                refreshItems()
            }
        }

        // initLoader reuses a result kept from before recreation instead of loading again.
        loadOffers(false)
        // Reattaches submitLoaderCallbacks under the submitter id; when the given block runs, it
        // marks the screen as submitting and refreshes the progress view.
        NavigationUtils.restartLoaderWithAction(
                getOffersLoaderManager(), OFFER_SUBMITTER_LOADER_ID, submitLoaderCallbacks) {
            if (!isSubmitting) {
                isSubmitting = true
                updateLoadingState()
            }
        }

        // Reattaches the date listener to a picker dialog left in the child fragment manager under
        // this tag, such as one restored after recreation.
        ConfigHelpers.attachDatePickerListener(childFragmentManager, DIALOG_DATE_PICKER_TAG)

        // Impressions are tracked for this view's lifecycle and reported with no delay.
        impressionTracker = OffersImpressionTracker(this, tracker, viewLifecycleOwner,
                ViewModelProvider(this)[ListUtils::class.java]).apply {
            delayMillis = 0L
        }
        CheckBoxTint.attach(impressionTracker!!, recyclerView!!)

        // Back presses go to the registered callback holder while the view exists.
        registerBackButton(FragmentCallbackHolder(this, 6))
    }

    /**
     * The adapter is only rebound when its enabled state actually flips, so repeated calls with
     * the same flags cost nothing.
     */
    fun updateLoadingState() {
        val isLoading = isLoading || isSubmitting
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE

        adapter?.apply {
            val isEnabled = !isLoading
            if (enabled != isEnabled) {
                enabled = isEnabled
                notifyItemRangeChanged(0, itemCount)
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
         * Any earlier snackbar is dismissed first, even when the fragment has no view and the
         * method returns without showing a new one. A null message is shown as empty text.
         */
        fun showErrorSnackbar(fragment: OffersFragment, outcome: Outcome<*>, retryListener: () -> Any?) {
            fragment.snackbar?.dismiss()
            fragment.snackbar = null
            val view = fragment.view ?: return
            val status = outcome.code
            val message = outcome.message ?: ""
            val snackbar = when (status) {
                // Timeouts (408 and 504) get a snackbar that stays until dismissed and has a retry
                // action built from retryListener. Every other status gets a long snackbar without
                // an action.
                HttpURLConnection.HTTP_CLIENT_TIMEOUT, HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> StatusViews.createActionSnackbar(view, message, BaseTransientBottomBar.LENGTH_INDEFINITE, 1, R.string.retry, retryListener() as View.OnClickListener)
                else -> StatusViews.createSnackbar(view, message, BaseTransientBottomBar.LENGTH_LONG, 1)
            }
            snackbar.show()
            fragment.snackbar = snackbar
        }
    }
}
