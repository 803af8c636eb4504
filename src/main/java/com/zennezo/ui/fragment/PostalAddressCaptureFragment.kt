/*
 * Drives a postal address form for a user profile. It builds the toolbar, header and fields,
 * offers place auto-completion for the street, city and state inputs, validates the entries and
 * hands the edited user data to a loader. onAttach finds the host callbacks and picks a
 * country-specific region helper, onCreate reads the arguments and the suggestion throttle, and
 * onViewCreated wires the views, validators, consent controller and loaders, restoring saved state
 * when there is some. The three busy flags feed updateFormEnabled, which also copies the busy
 * state into the session store's expandable state; submitAddress reads that state as its guard.
 * Before a submit overwrites the user data it keeps a SavedAddress snapshot, and the skip button
 * writes that snapshot back through restoreSavedAddress.
 */
package com.zennezo.ui.fragment

import app.account.AccountUtil
import com.zennezo.content.WTEContract
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.address2.AddressPrediction
import consent.webview.BootstrapHelper
import app.collections.ActivityRegistry
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.textfield.TextInputLayout
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.abtest.AddressCaptureAbTestState
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ColorMetadata
import com.zennezo.ui.ContentCategory
import com.zennezo.ui.EntryPoint
import com.zennezo.ui.PostalAddressPromptActivity
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.view.DelayedAutoCompleteTextView
import com.zennezo.ui.view.LinearProgressView
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.LabeledValue
import com.zennezo.utils.SessionHost
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.consent4.InAppConsentLoader
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import com.bumptech.glide.Glide
import app.view.insets.addInsetsListener
import app.view.insets.setupBottomInsets
import app.view.insets.setupEdgeToEdge
import androidx.loader.app.LoaderManager
import app.ad.webbridge.AppHelper
import app.ads2.ContentWrapper
import app.tasks.AcpPrompt
import app.address.CanadaPostalAddressController
import app.address.StateOfResidenceHelper
import app.address.UsPostalAddressController
import app.validation.CharRule
import app.validation.FixedLengthValidator
import app.validation.LengthValidator
import app.address2.AddressSuggestionFilter
import app.adapter2.PagedArrayAdapter
import app.dispatch6.CallbackDispatcher
import app.util3.FormatUtils
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.forms.AddressFormController
import app.forms.ConsentLoaderFactory
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.PersonNameFilter
import app.forms.SnackbarErrorPresenter
import java.util.Arrays
import java.util.Locale
import uihelpers.LegalTextLayoutListener

/**
 * Hosts must provide ActionBarHelper, SessionHost and ExpandableStateProvider callbacks, because
 * onAttach looks them up and later code dereferences them with !!. The view fields stay null until
 * onViewCreated assigns them.
 */
open class PostalAddressCaptureFragment : BaseFragment(), View.OnClickListener {
    @JvmField var titleView: TextView? = null
    @JvmField var subtitleView: TextView? = null
    @JvmField var skipView: TextView? = null
    @JvmField var line1Layout: TextInputLayout? = null
    @JvmField var line1Input: EditText? = null
    @JvmField var line2Layout: TextInputLayout? = null
    @JvmField var line2Input: EditText? = null
    @JvmField var addressLayout: TextInputLayout? = null
    @JvmField var addressInput: DelayedAutoCompleteTextView? = null
    @JvmField var unitLayout: TextInputLayout? = null
    @JvmField var unitInput: EditText? = null
    @JvmField var districtLayout: TextInputLayout? = null
    @JvmField var districtInput: EditText? = null
    @JvmField var postalLayout: TextInputLayout? = null
    @JvmField var postalInput: EditText? = null
    @JvmField var cityLayout: TextInputLayout? = null
    @JvmField var cityInput: DelayedAutoCompleteTextView? = null
    @JvmField var regionLayout: TextInputLayout? = null
    @JvmField var stateLayout: TextInputLayout? = null
    @JvmField var stateInput: DelayedAutoCompleteTextView? = null
    @JvmField var countrySpinner: Spinner? = null
    @JvmField var useAsMailingCheckBox: CheckBox? = null
    @JvmField var submitButton: Button? = null
    /**
     * Shown while isBusy() is true and hidden otherwise, by updateFormEnabled.
     */
    @JvmField var loadingView: View? = null
    /**
     * This container and hintView are passed both to LegalTextLayoutListener and to the
     * ConsentViewController built in onViewCreated.
     */
    @JvmField var hintContainer: ViewGroup? = null
    @JvmField var hintView: TextView? = null

    /**
     * The component that validates address form.
     */
    @JvmField var formValidator: MiscHelpers? = null

    /**
     * Found on the host in onAttach. getSessionHost returns it unless a subclass overrides that
     * method, and it supplies the user data that submitAddress edits.
     */
    @JvmField var profileManager: SessionHost? = null
    @JvmField var regionHelper: AppHelper? = null
    /**
     * updateFormEnabled sets its expandableState.isExpanded to the busy state, and submitAddress
     * reads it to ignore submits while work is running.
     */
    @JvmField var sessionStore: ExpandableStateProvider? = null

    /**
     * Busy flags: if any one of them is true, isBusy() is true. onViewCreated sets
     * isLoadingAddress when a user data loader with id 2 is still present after recreation.
     */
    @JvmField var isSavingAddress = false
    @JvmField var isLoadingAddress = false
    @JvmField var isFetchingConsent = false

    /**
     * Snapshot of the user data, taken by submitAddress before it writes new values.
     * restoreSavedAddress writes it back and clears it, and onSaveInstanceState keeps it across
     * recreation.
     */
    @JvmField var savedAddress: SavedAddress? = null
    /**
     * Read from the session host's navigation in onCreate, and only when arguments exist. It
     * chooses the title strings and the tracking theme.
     */
    @JvmField var profileType: ContentCategory? = null

    @JvmField var actionBarHelper: ActionBarHelper? = null
    /**
     * Read from the arguments in onCreate. onViewCreated dereferences it with !! for the
     * registration entry point and for the header image outside dark mode, so those cases need it
     * supplied.
     */
    @JvmField var abTestConfig: AddressCaptureAbTestState? = null
    @JvmField val initialLoaderId: Int = -2
    /**
     * Suggestion throttle in milliseconds, clamped to 0..60000 in onCreate and given to all three
     * auto-complete inputs.
     */
    @JvmField var filterDelayMillis: Long = 0L
    /**
     * Places provider created in onViewCreated. The auto-complete adapters query it, and
     * onSuggestionSelected uses its optionsBuilder as the token for detail loads.
     */
    @JvmField var requestCache: ConfigHelpers? = null

    /**
     * Cache of loaders.
     */
    @JvmField val loaderCache = ActivityRegistry<FormResultHandler>(2)
    /**
     * Parsed by name from the CAPTURE_TYPE_KEY argument; a missing or unknown name keeps
     * REGISTRATION.
     */
    @JvmField var entryPoint: EntryPoint = EntryPoint.REGISTRATION

    /**
     * Created at the end of onViewCreated. submitAddress consults it for the zip and state checks
     * only when both the district and region layouts are visible.
     */
    @JvmField var formController: AddressFormController? = null

    /**
     * Built in onViewCreated around the hint views and the submit button. It supplies the consent
     * validator and the snapshot that submitAddress stores as userData.extra, and its checkboxes
     * follow the form's enabled state.
     */
    @JvmField var addressPresenter: ConsentViewController? = null
    /**
     * Created in onAttach with the flow step count. onViewCreated then gives it the account and
     * userDataCallbacks and initialises it with loader id 3.
     */
    @JvmField var addressSyncHelper: InAppConsentLoader? = null
    /**
     * While this is null, updateFormEnabled keeps the submit button invisible even when the form
     * is idle.
     */
    @JvmField var consentInfo: ConsentConfig? = null

    /**
     * Callbacks for the user data loader with id 2. submitAddress starts that loader, and
     * onViewCreated re-attaches these callbacks after recreation.
     */
    @JvmField val addressLoaderCallbacks = MultiCallbacks(this, 10)
    /**
     * Passed to the AddressFormController built in onViewCreated.
     */
    @JvmField val consentCallbacks = d_2(this, 26)
    /**
     * Set as the listener of addressSyncHelper in onViewCreated.
     */
    @JvmField val userDataCallbacks = FragmentCallbackHolder(this, 13)
    @JvmField val stateCallbacks = IntentLaunchListener(this, 1)

    /**
     * Applies edge-to-edge insets to the toolbar and bottom insets to the button panel. It then
     * puts a listener on the collapsing toolbar layout that holds the content area's padding
     * insets read here, so the content padding can follow inset changes.
     */
    final override fun applyInsets(view: View) {
        setupEdgeToEdge(view.findViewById<Toolbar>(R.id.toolbar))
        setupBottomInsets(view.findViewById<View>(R.id.panel_buttons))
        val contentView = view.findViewById<View>(R.id.area_content)
        val insets = app.consent2.CommonUtils.getPaddingInsets(contentView)
        addInsetsListener(
            view.findViewById<View>(R.id.toolbar_layout),
            CallbackDispatcher(21, insets, contentView)
        )
    }

    /**
     * Sends the screen view and the prompt appearance event, then exactly one form impression:
     * "registration" when the entry point's ordinal is 0, and "address_capture" for any other
     * ordinal.
     */
    final override fun onFirstScreenView() {
        val tracker = getTracker()
        tracker.trackScreenView(activity, "Postal_address", getDescription(), null)
        tracker.dispatchEvent(
            null,
            "Postal_address_prompt_appearance",
            tracker.buildScreenParams(getDescription(), "Postal_address")
        )
        if (entryPoint.ordinal != 0) {
            tracker.trackFormImpression(this, "address_capture")
            return
        }
        tracker.trackFormImpression(this, "registration")
    }

    final override fun onScreenTracked() {
        getTracker().trackScreenViewPage(this)
    }

    /**
     * Builds the tracking context on top of the parent's. With profileType set, ordinal 1 maps to
     * parenting, 2 to ttc, and any other ordinal keeps preg. Without it, the account profile mode
     * decides: 4 is ttc, 5 is preg, 6 or 7 is parenting, and anything else is null. Entry point
     * ordinal 1 gives intercept/today_tab, 2 gives complete_profile/settings, and every other
     * ordinal gives registration/registration. Example: profileType ordinal 2 with entry ordinal 1
     * gives theme ttc, subSource intercept and section today_tab.
     */
    final override fun getTrackingInfo(): ScreenSourceContext {
        val profileType = this.profileType
        // Set category theme
        var themeId: String? = "preg"
        if (profileType != null) {
            when (profileType.ordinal) {
                1 -> themeId = "parenting"
                2 -> themeId = "ttc"
            }
        } else {
            themeId = when (AccountUtil.getProfile(requireContext()).getMode().ordinal) {
                4 -> "ttc"
                5 -> "preg"
                6, 7 -> "parenting"
                else -> null
            }
        }
        // profileManager must already be set by onAttach. The value it returns for this fragment's
        // tag becomes the formId.
        val sourceTag = profileManager!!.getProperty(tag)
        val originValue: String
        val position: String
        when (entryPoint.ordinal) {
            1 -> {
                originValue = "intercept"
                position = "today_tab"
            }
            2 -> {
                originValue = "complete_profile"
                position = "settings"
            }
            else -> {
                originValue = "registration"
                position = "registration"
            }
        }
        val contents = ScreenSourceContext(getParentTrackingInfo())
        contents.subSource = originValue
        // contentStage joins the category theme with the dark or light theme name.
        contents.contentStage = FormatUtils.joinNonEmptyStrings(
            themeId, TrackingManager.themeName(
                CommonUtils.isDarkMode(requireContext())
            )
        )
        contents.section = position
        contents.pageType = "address_capture"
        contents.pageId = "address_capture"
        contents.formPage = "address_capture"
        contents.formId = sourceTag
        return contents
    }

    override fun getDescription(): String {
        return "Initial_registration"
    }

    final override fun getSubtitle(): String {
        return "Postal_address"
    }

    override fun getImageUrl(): String {
        return "registration"
    }

    final override fun getLabel(): String {
        return "90b468f5dda44ab082205a456240d829"
    }

    final override fun getLink(): String {
        return "address_capture"
    }

    /**
     * Passed to InAppConsentLoader in onAttach; subclasses can override it to change the count
     * given there.
     */
    open fun getFlowStepCount(): Int {
        return 5
    }

    /**
     * Every caller dereferences the result with !!, so an override must return a non-null host
     * once the fragment is attached.
     */
    open fun getSessionHost(): SessionHost? {
        return profileManager
    }

    /**
     * Only a true argument dismisses the AcpPrompt; the skip button passes false. In both cases
     * the host's showMessage then receives this fragment's tag.
     */
    open fun completeCapture(isSuccess: Boolean) {
        if (isSuccess) {
            AcpPrompt.create(requireContext()).dismiss()
        }
        getSessionHost()!!.showMessage(tag)
    }

    /**
     * True while any of the address load, the address save or the consent fetch is running.
     */
    open fun isBusy(): Boolean {
        return isLoadingAddress || isSavingAddress || isFetchingConsent
    }

    /**
     * Call this after changing any busy flag. It writes the busy state into the session store's
     * expandable state and shows or hides the loading view. It enables or disables every input
     * layout, the spinner, submit and skip, and passes the same state to the consent checkboxes.
     */
    fun updateFormEnabled() {
        val busy = isBusy()
        sessionStore!!.expandableState!!.isExpanded = busy
        loadingView!!.visibility = if (busy) View.VISIBLE else View.GONE
        val isEnabled = !busy
        line1Layout!!.isEnabled = isEnabled
        line2Layout!!.isEnabled = isEnabled
        addressLayout!!.isEnabled = isEnabled
        unitLayout!!.isEnabled = isEnabled
        districtLayout!!.isEnabled = isEnabled
        postalLayout!!.isEnabled = isEnabled
        cityLayout!!.isEnabled = isEnabled
        regionLayout!!.isEnabled = isEnabled
        stateLayout!!.isEnabled = isEnabled
        countrySpinner!!.isEnabled = isEnabled
        submitButton!!.isEnabled = isEnabled
        // The submit button is hidden, not just disabled, while busy and also until consentInfo is
        // set.
        submitButton!!.visibility =
            if (busy || consentInfo == null) View.INVISIBLE else View.VISIBLE
        skipView!!.isEnabled = isEnabled
        addressPresenter!!.setCheckboxesEnabled(isEnabled)
    }

    /**
     * Selects the country spinner entry whose label matches [country].
     */
    fun selectCountry(country: String?): Boolean {
        // Items are compared by their toString() text, so the argument must match a label exactly.
        // A null argument or no match returns false and leaves the selection as it was. Example:
        // if the matching label is at index 3, position 3 is selected and the method returns true.
        val adapter: Adapter = countrySpinner!!.adapter
        val l = adapter.count
        for (i in 0 until l) {
            if (TextUtils.equals(country, adapter.getItem(i).toString())) {
                countrySpinner!!.setSelection(i)
                return true
            }
        }
        return false
    }

    /**
     * Used only when there is no saved state, and subclasses can override it to pick another
     * default. The boolean result is ignored, so a missing label leaves the spinner at the empty
     * selection set in onViewCreated.
     */
    open fun selectDefaultCountry() {
        selectCountry(getString(R.string.location_country_usa))
    }

    /**
     * Keeps one FormResultHandler per loader type in loaderCache, so repeated calls for the same
     * type return the same handler. onViewCreated uses it to reconnect types 0 and 1 after
     * recreation, and onSuggestionSelected uses it to start detail loads.
     */
    fun getOrCreateLoader(
        context: Context, loaderManager: LoaderManager, loaderType: Int
    ): FormResultHandler {
        val cache = loaderCache
        var formResultHandler: FormResultHandler? = cache.get(loaderType)
        if (formResultHandler == null) {
            formResultHandler = FormResultHandler(this, context, loaderManager, loaderType)
            cache.put(loaderType, formResultHandler)
        }
        return formResultHandler
    }

    /**
     * Creates the validator lazily, so context must be non-null on the first call. Later calls
     * return the same instance together with every item already added to it.
     */
    fun getFormValidator(context: Context?): MiscHelpers {
        if (formValidator == null) {
            formValidator = MiscHelpers(context!!, 1)
        }
        return formValidator!!
    }

    /**
     * Looks up the host callbacks and chooses the region helper from the device country code: CA
     * and US get their postal address controllers, and any other code gets the base AppHelper. The
     * consent loader is created here so that it exists before onViewCreated configures it.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        actionBarHelper = CommonUtils.findCallbackHost(this, ActionBarHelper::class.java)
        profileManager = CommonUtils.findCallbackHost(this, SessionHost::class.java)
        sessionStore = CommonUtils.findCallbackHost(this, ExpandableStateProvider::class.java)
        regionHelper = when (CommonUtils.getCountryCode(context)) {
            "CA" -> CanadaPostalAddressController(7)
            "US" -> UsPostalAddressController(7)
            else -> AppHelper(7)
        }
        BootstrapHelper.init(requireContext())

        val flowStepCount = getFlowStepCount()
        this.addressSyncHelper = InAppConsentLoader(flowStepCount)
    }

    /**
     * Reads the arguments and clamps the auto-complete throttle. Example: a configured 90000 ms
     * becomes 60000, 250 stays 250, and -5 becomes 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle? = this.arguments
        if (args != null) {
            this.abTestConfig = AppHelpers.getParcelableCompat(
                args,
                REGISTRATION_AB_TEST_STATE_KEY,
                AddressCaptureAbTestState::class.java
            )
            val captureType: String? = args.getString(CAPTURE_TYPE_KEY)

            // Compares the argument with the enum names exactly; a null or unknown string falls
            // back to REGISTRATION.
            this.entryPoint = EntryPoint.entries.firstOrNull { it.name == captureType }
                ?: EntryPoint.REGISTRATION

            // getSessionHost must already return a host here. profileType stays null when the
            // fragment has no arguments.
            this.profileType = getSessionHost()!!.navigation
        }

        val delay = RemoteConfigReader.getProvider(requireContext()).getRegPostalAddressAutocompleteSuggestionsThrottleMs()

        // Negative delays fall back to none, larger ones are capped at one minute
        this.filterDelayMillis = if (delay >= 0L) {
            if (delay > 60000L) 60000L else delay
        } else {
            0L
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_postal_address_capture, container, false)
    }

    @JvmField var appBarLayout: AppBarLayout? = null

    @JvmField var offsetListener: CollapsingToolbarTinter? = null

    /**
     * Removes the offset listener that onViewCreated added to the app bar, so the tinter stops
     * receiving offset changes once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        appBarLayout?.removeOnOffsetChangedListener(offsetListener)
    }

    /**
     * Saves what a recreated view needs: each auto-complete adapter's last filter query, the
     * pre-submit snapshot, the consent controller state, and the state of the region helper and
     * the form controller. onViewCreated reads the same keys back.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        saveAutoCompleteState(bundle, PostalAddressCaptureFragment.Companion.ADAPTER_STATE_ADDRESS_KEY, this.addressInput)
        saveAutoCompleteState(bundle, PostalAddressCaptureFragment.Companion.ADAPTER_STATE_CITY_KEY, this.cityInput)
        saveAutoCompleteState(bundle, PostalAddressCaptureFragment.Companion.ADAPTER_STATE_STATE_KEY, this.stateInput)
        bundle.putParcelable(PostalAddressCaptureFragment.Companion.OLD_DATA_KEY, savedAddress)
        this.addressPresenter?.let { savePresenter ->
            bundle.putParcelable(PostalAddressCaptureFragment.Companion.CONSENT_CONTROLLER_STATE_KEY, savePresenter.savedState)
        }
        regionHelper?.initFragment(this, bundle)
        formController?.saveState(bundle)
    }

    /**
     * Writes the snapshot taken by submitAddress back into the user data and then clears it, so a
     * second call does nothing. Without a snapshot, for example when nothing was submitted, the
     * user data is left unchanged.
     */
    fun restoreSavedAddress(userData: ContentWrapper) {
        val saved: SavedAddress? = this.savedAddress
        if (saved != null) {
            val user = userData.data
            val address = user.settings
            address.zip = saved.zipCode
            address.postalCode = saved.postalCode
            user.region = saved.firstName
            user.locale = saved.lastName
            address.line1 = saved.street
            address.line2 = saved.unit
            address.city = saved.city
            address.state = saved.state
            userData.name = saved.country
            user.birthType = saved.addressStatus
            user.imageUrl = saved.stateOfResidence
            this.savedAddress = null
        }
    }

    /**
     * Builds the screen in a set order: toolbar and header first, then field lookups and
     * validators, then the consent controller, the loaders and the form controller. Later steps
     * use objects set up earlier; for example, updateFormEnabled here relies on addressPresenter
     * and the views already being assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args: Bundle? = this.arguments
        // Optional argument. When it is true, a prompt fragment also gets a custom up indicator.
        val isAddressCapturePrompt = args?.getBoolean("IS_ADDRESS_CAPTURE_PROMPT", false) ?: false

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        actionBarHelper!!.setupToolbar(toolbar)
        // Prompt fragments get an up button, and outside dark mode they always use the static logo
        // drawable and ignore any A/B image.
        val isPromptFragment: Boolean = this is PostalAddressPromptActivity.PostalAddressFragment
        val context: Context = toolbar.context
        val activity = requireActivity()

        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.prompt_postal_address_title)

            if (isPromptFragment) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                if (isAddressCapturePrompt) {
                    actionBar.setHomeAsUpIndicator(2131231300)
                }
            }
        }

        // requireArguments throws when there are no arguments, so this fragment must always be
        // created with them. The progress bar is hidden unless enabled and defaults to step 1 of
        // 1.
        val progressArguments = requireArguments()
        val progressView = view.findViewById<LinearProgressView>(R.id.screen_progress)
        progressView.visibility =
            if (progressArguments.getBoolean(
                    PostalAddressCaptureFragment.REGISTRATION_PROGRESS_ENABLED_KEY,
                    false
                )
            ) View.VISIBLE else View.GONE
        progressView.setMaxValue(
            progressArguments.getInt(
                PostalAddressCaptureFragment.Companion.REGISTRATION_PROGRESS_MAX_STEP_KEY,
                1
            )
        )
        progressView.setCurrentValue(
            progressArguments.getInt(
                PostalAddressCaptureFragment.Companion.REGISTRATION_PROGRESS_STEP_KEY,
                1
            ).toFloat()
        )

        appBarLayout = view.findViewById<AppBarLayout>(R.id.app_bar)
        // The app bar starts expanded, without animation.
        appBarLayout!!.setExpanded(true, false)

        // Default toolbar color
        val defaultColor =
            CommonUtils.getThemeColor(R.attr.colorPrimary, context)

        // The tinter starts with the primary color for both of its colors; the color scheme below
        // may replace them.
        this.offsetListener =
            CollapsingToolbarTinter.attach(
                activity,
                view.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout),
                toolbar,
                defaultColor,
                defaultColor
            )
        this.appBarLayout!!.addOnOffsetChangedListener(offsetListener)

        val imageLoader = Glide.with(this)
        val tinter = offsetListener!!
        val themeColor = CommonUtils.getThemeColor(R.attr.colorPrimary, tinter.toolbar.context)

        val toolbarTextColor = ContextCompat.getColor(context, R.color.white_100)
        val defaultTextColor = ContextCompat.getColor(context, R.color.black_70)
        val defaultScrimColor = ContextCompat.getColor(context, R.color.granite_100)
        val scrollBar = view.findViewById<AppBarLayout>(R.id.app_bar)
        val logoView: ImageView? = scrollBar.findViewById(R.id.main_icon)
        val mProfileImageView: ImageView? = scrollBar.findViewById(R.id.main_thumbnail)
        val headerTitleView: TextView? = scrollBar.findViewById(R.id.main_title)
        val collapsingLayout: CollapsingToolbarLayout? = scrollBar.findViewById(R.id.toolbar_layout)
        val abStateParams: AddressCaptureAbTestState? = this.abTestConfig
        // Colors built from resources: black_70 becomes the app bar background and content scrim,
        // white_100 the collapsed tint, the theme primary color the expanded tint, and granite_100
        // the header title text.
        val colScheme = ColorMetadata().apply {
            textColor = defaultScrimColor
            primaryTint = toolbarTextColor
            secondaryTint = themeColor
            backgroundColor = defaultTextColor
        }
        // Defaults before the dark-mode choice: the logo is visible, while the thumbnail and title
        // are hidden but still take up layout space.
        logoView?.visibility = View.VISIBLE
        mProfileImageView?.visibility = View.INVISIBLE
        headerTitleView?.visibility = View.INVISIBLE
        scrollBar.setBackgroundColor(colScheme.backgroundColor)
        collapsingLayout?.setContentScrimColor(colScheme.backgroundColor)
        val primaryTint = colScheme.primaryTint
        // The tinter is updated only when a color actually changes. Each change rebuilds that
        // color's SRC_IN filter and reapplies the tint with the tinter's current title and
        // collapsed state.
        if (tinter.collapsedColor != primaryTint) {
            tinter.collapsedColor = primaryTint
            tinter.collapsedFilter = PorterDuffColorFilter(primaryTint, PorterDuff.Mode.SRC_IN)
            tinter.updateTint(tinter.titleDirty, tinter.collapsed)
        }
        val secondaryTint = colScheme.secondaryTint
        if (tinter.expandedColor != secondaryTint) {
            tinter.expandedColor = secondaryTint
            tinter.expandedFilter = PorterDuffColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN)
            tinter.updateTint(tinter.titleDirty, tinter.collapsed)
        }
        headerTitleView?.setTextColor(colScheme.textColor)

        // In dark mode the thumbnail and a text title replace the logo. Otherwise the logo shows
        // either a static drawable or, for a non-prompt fragment with an A/B image URL, that image
        // loaded with Glide.
        val isDark = CommonUtils.isDarkMode(context)
        if (isDark) {
            logoView?.visibility = View.INVISIBLE
            mProfileImageView?.visibility = View.VISIBLE
            headerTitleView?.visibility = View.VISIBLE
            val headerTitle = context.getString(2132017597)
            headerTitleView?.text = headerTitle
            mProfileImageView!!.setImageResource(2131231413)
        } else if (isPromptFragment || TextUtils.isEmpty(abStateParams!!.imageUrl)) {
            logoView?.setImageResource(2131230884)
            collapsingLayout?.background = null
        } else {
            val imageUrl = abStateParams.imageUrl
            if (!TextUtils.isEmpty(imageUrl) && logoView != null) {
                val maxWidth =
                    logoView.context.resources.getDimensionPixelSize(
                        R.dimen.profile_thumbnail_size_large
                    )
                // The image is loaded with width 0 and the large thumbnail size as its override
                // dimensions, without animation and circle-cropped. A placeholder shows while it
                // loads, and on error it falls back to the same drawable the static branch sets.
                val options = imageLoader.load(imageUrl)
                options.override(0, maxWidth)
                options.dontAnimate()
                options.placeholder(2131231847)
                options.error(2131230884)
                options.circleCrop()
                options.into(logoView)
            }
        }

        titleView = view.findViewById<TextView>(R.id.title)
        subtitleView = view.findViewById<TextView>(R.id.subtitle)

        skipView = view.findViewById<TextView>(R.id.skip_button)
        // Clicks on skip are handled by this fragment's onClick.
        skipView!!.setOnClickListener(this)
        submitButton = view.findViewById<Button>(R.id.save)

        // A/B test specific fields
        if (entryPoint == EntryPoint.REGISTRATION) {
            // An empty or null A/B title or subtitle hides its view instead of leaving a blank
            // line.
            with(titleView!!) {
                val title = abTestConfig!!.title
                if (TextUtils.isEmpty(title)) {
                    setVisibility(View.GONE)
                } else {
                    setText(title)
                }
            }
            with(subtitleView!!) {
                val subtitle = abTestConfig!!.subtitle
                if (TextUtils.isEmpty(subtitle)) {
                    setVisibility(View.GONE)
                } else {
                    setText(subtitle)
                }
            }
        } else {
            // Other entry points use fixed strings: TTC profiles get the preconception wording,
            // and every other profile type, null included, gets the pregnancy wording.
            if (profileType == ContentCategory.TTC) {
                titleView!!.setText(R.string.prompt_postal_address_prefix_preconception)
                subtitleView!!.setText(R.string.prompt_postal_address_description_preconception)
            } else {
                titleView!!.setText(R.string.prompt_postal_address_prefix_pregnancy)
                subtitleView!!.setText(R.string.prompt_postal_address_description_pregnancy)
            }
        }

        line1Layout = view.findViewById<TextInputLayout>(R.id.address_field_line1_layout)
        line1Input = view.findViewById<EditText>(R.id.address_field_line1)
        line2Layout = view.findViewById<TextInputLayout>(R.id.address_field_line2_layout)
        line2Input = view.findViewById<EditText>(R.id.address_field_line2)
        addressLayout = view.findViewById<TextInputLayout>(R.id.address_field_layout)
        addressInput =
            view.findViewById<DelayedAutoCompleteTextView>(R.id.address_field)
        unitLayout = view.findViewById<TextInputLayout>(R.id.address_field_unit_layout)
        unitInput = view.findViewById<EditText>(R.id.address_field_unit)
        districtLayout = view.findViewById<TextInputLayout>(R.id.address_field_district_layout)
        districtInput = view.findViewById<EditText>(R.id.address_field_district)
        postalLayout = view.findViewById<TextInputLayout>(R.id.postal_address_field_postal_layout)
        postalInput = view.findViewById<EditText>(R.id.address_field_postal)
        cityLayout = view.findViewById<TextInputLayout>(R.id.address_field_city_layout)
        cityInput =
            view.findViewById<DelayedAutoCompleteTextView>(R.id.address_field_city)
        regionLayout = view.findViewById<TextInputLayout>(R.id.address_field_region_layout)
        stateLayout = view.findViewById<TextInputLayout>(R.id.address_field_state_layout)
        stateInput =
            view.findViewById<DelayedAutoCompleteTextView>(R.id.address_field_state)
        countrySpinner = view.findViewById<Spinner>(R.id.address_field_country)
        useAsMailingCheckBox = view.findViewById<CheckBox>(R.id.field_use_as_mailing)

        // Setup the error indicator to be reset when the text field changes.
        line1Input!!.addTextChangedListener(ErrorClearingWatcher(line1Layout, true, true))
        line2Input!!.addTextChangedListener(ErrorClearingWatcher(line2Layout, true, true))
        addressInput!!.addTextChangedListener(ErrorClearingWatcher(addressLayout, true, true))
        unitInput!!.addTextChangedListener(ErrorClearingWatcher(unitLayout, true, true))
        districtInput!!.addTextChangedListener(ErrorClearingWatcher(districtLayout, true, true))
        // Each watcher clears the error only on the layout it was given.
        postalInput!!.addTextChangedListener(ErrorClearingWatcher(postalLayout, true, true))

        // The line1 and line2 inputs share the same filter array. submitAddress stores their text
        // in the user data fields that the snapshot names firstName and lastName.
        val personNameFilter = PersonNameFilter.filters
        line1Input!!.filters = personNameFilter
        line2Input!!.filters = personNameFilter

        val viewContext = view.context
        val localCountrySpinner = this@PostalAddressCaptureFragment.countrySpinner
        val countryCode = Arrays.asList(
            *b_2.a(viewContext, 1, 2130903041, 2130903041)
        )
        // Each item is shown with the item_country layout, and the dropdown uses the platform's
        // standard dropdown row.
        val countrySpinnerAdapter =
            ArrayAdapter(viewContext, R.layout.item_country, android.R.id.text1, countryCode)
        countrySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        localCountrySpinner!!.adapter = countrySpinnerAdapter
        // Force empty selection
        localCountrySpinner.setSelection(-1, false)

        loadingView = view.findViewById<View>(R.id.loading_container)

        hintContainer = view.findViewById<ViewGroup>(R.id.price_hint_container)
        hintView = view.findViewById<TextView>(R.id.price_hint)
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(hintView!!, hintContainer!!)

        // This single places provider serves all three auto-complete adapters and the detail loads
        // in onSuggestionSelected.
        this.requestCache = AppHelpers.createPlacesProvider(viewContext, null)

        // Set up the address auto-complete field
        addressInput!!.setThreshold(3)
        // Street suggestions start after 3 typed characters, and city and state suggestions after
        // 2. All three fields share filterDelayMillis.
        addressInput!!.setFilterDelay(this.filterDelayMillis)
        // The last argument differs per field: 0 for the street, 1 for the city and 2 for the
        // state.
        val addressAdapter = PagedArrayAdapter(viewContext, requestCache, 0)
        val addressState: Bundle? = savedInstanceState?.getBundle(
            PostalAddressCaptureFragment.Companion.ADAPTER_STATE_ADDRESS_KEY
        )
        val addressFilter: AddressSuggestionFilter =
            addressAdapter.filter as AddressSuggestionFilter
        // The saved query is restored only when the filter has none yet, so a query it already
        // holds is not overwritten.
        if (addressState != null) {
            if (addressFilter.lastQuery == null) {
                addressFilter.lastQuery =
                    addressState.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
            }
        }
        addressInput!!.setAdapter(addressAdapter)
        // Each field gets its own ItemClickListener, indexed 0, 1 or 2 like its adapter.
        addressInput!!.setOnItemClickListener(ItemClickListener(this, 0))

        // Set up the city auto-complete field
        cityInput!!.setThreshold(2)
        cityInput!!.setFilterDelay(this.filterDelayMillis)
        val cityAdapter = PagedArrayAdapter(viewContext, requestCache, 1)
        val cityState: Bundle? = savedInstanceState?.getBundle(
            PostalAddressCaptureFragment.Companion.ADAPTER_STATE_CITY_KEY
        )
        val cityFilter: AddressSuggestionFilter = cityAdapter.filter as AddressSuggestionFilter
        if (cityState != null) {
            if (cityFilter.lastQuery == null) {
                cityFilter.lastQuery =
                    cityState.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
            }
        }
        cityInput!!.setAdapter(cityAdapter)
        cityInput!!.setOnItemClickListener(ItemClickListener(this, 1))

        // Set up the state auto-complete field
        stateInput!!.setThreshold(2)
        stateInput!!.setFilterDelay(this.filterDelayMillis)
        val stateAdapter = PagedArrayAdapter(viewContext, requestCache, 2)
        val stateState: Bundle? = savedInstanceState?.getBundle(
            PostalAddressCaptureFragment.Companion.ADAPTER_STATE_STATE_KEY
        )
        val stateFilter: AddressSuggestionFilter =
            stateAdapter.filter as AddressSuggestionFilter
        if (stateState != null) {
            if (stateFilter.lastQuery == null) {
                stateFilter.lastQuery =
                    stateState.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
            }
        }
        stateInput!!.setAdapter(stateAdapter)
        stateInput!!.setOnItemClickListener(ItemClickListener(this, 2))

        // The region helper chosen in onAttach sets up its views and receives the saved state.
        regionHelper!!.setupViews(this, view, savedInstanceState)

        // Validators are added in order, and the snackbar presenter is added last, after all the
        // field validators.
        this.formValidator = getFormValidator(getContext())
        formValidator!!.addItem(
            FieldValidator(
                line1Layout, true, true,
                LengthValidator(
                    2,
                    50,
                    R.string.error_invalid_prompt_line,
                    null,
                    true
                ), CharRule(R.string.error_invalid_prompt_line_spaces, 3)
            )
        )
        this.formValidator!!.addItem(
            FieldValidator(
                line2Layout, true, true,
                LengthValidator(
                    2,
                    50,
                    R.string.error_invalid_prompt_flat_line,
                    null,
                    true
                ), CharRule(R.string.error_invalid_prompt_flat_line_spaces, 3)
            )
        )
        this.formValidator!!.addItem(
            FieldValidator(
                addressLayout, true, true,
                LengthValidator(
                    2,
                    50,
                    R.string.error_invalid_prompt_address_line
                )
            )
        )
        // The unit layout uses a FixedLengthValidator with the same 2 and 50 arguments and the
        // address-line message.
        this.formValidator!!.addItem(
            FieldValidator(
                unitLayout, true, true,
                FixedLengthValidator(
                    2,
                    50,
                    R.string.error_invalid_prompt_address_line
                )
            )
        )

        this.formValidator!!.addItem(SnackbarErrorPresenter(this.requireView()))
        // Back presses go to a FragmentCallbackHolder created for this fragment.
        registerBackButton(com.zennezo.ui.fragment.FragmentCallbackHolder(this, 3))

        // After recreation the saved controller state is reused; otherwise a new empty
        // ConsentViewState is used.
        val releaseAddressConfig =
            savedInstanceState?.let {
                AppHelpers.getParcelableCompat(
                    it,
                    PostalAddressCaptureFragment.Companion.CONSENT_CONTROLLER_STATE_KEY,
                    ConsentViewState::class.java
                )
            }
                ?: ConsentViewState()

        addressPresenter = ConsentViewController(
            hintContainer!!,
            submitButton!!,
            this,
            hintView!!,
            IntentLaunchListener(this, 0),
            releaseAddressConfig
        )

        // The account and listener are set before init, which runs with loader id 3, and
        // onDismissed is called straight after.
        val loaderManager = LoaderManager.getInstance(this)
        val account = this.account
        val syncHelper = this.addressSyncHelper!!
        syncHelper.account = account
        syncHelper.listener = userDataCallbacks
        syncHelper.init(viewContext, loaderManager, 3)
        this.addressSyncHelper!!.onDismissed()

        // On first creation the default country is applied. After recreation it is not, and the
        // snapshot and loaders are restored instead.
        if (savedInstanceState == null) {
            // Set the default country to the United States
            selectDefaultCountry()
        } else {
            this.savedAddress =
                AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    PostalAddressCaptureFragment.Companion.OLD_DATA_KEY,
                    SavedAddress::class.java
                )
            // Handlers for types 0 and 1 are created again, and each is told to reconnect to the
            // loader manager.
            getOrCreateLoader(viewContext, LoaderManager.getInstance(this), 0).reconnect()
            getOrCreateLoader(viewContext, LoaderManager.getInstance(this), 1).reconnect()

            // Reattach to a user data update that is still running
            if (loaderManager.getLoader<Any>(2) != null) {
                // If a loader with id 2 survived recreation, the busy state is turned on before
                // the callbacks are re-attached. The flag is checked first, so updateFormEnabled
                // runs only when the state actually changes.
                if (!isLoadingAddress) {
                    isLoadingAddress = true
                    updateFormEnabled()
                }
                loaderManager.initLoader(2, null, addressLoaderCallbacks)
            }
        }

        // The form controller gets its own loader factory with id 4. It is bound to the district
        // and region layouts before its saved state is restored.
        val controllerContext = view.context
        val controllerLoaderManager = LoaderManager.getInstance(this)
        val controller = AddressFormController(consentCallbacks)
        controller.context = controllerContext
        controller.loaderFactory = ConsentLoaderFactory(controller, controllerContext, controllerLoaderManager, 4)
        this.formController = controller
        controller.errorMessageResId = R.string.error_invalid_address_format
        controller.bindLayouts(this.districtLayout, this.regionLayout)
        this.formController!!.restoreState(savedInstanceState)
    }

    /**
     * Called when a `View` has been clicked.
     *
     * @param view The clicked `View`.
     */
    final override fun onClick(view: View) {
        when (view.id) {
            R.id.save -> {
                CommonUtils.hideSoftKeyboard(view)
                submitAddress()
            }
            // Skip first writes back any pre-submit snapshot, so values written by an earlier
            // submit are reverted. It then tracks the skip and finishes with
            // completeCapture(false).
            R.id.skip_button -> {
                restoreSavedAddress(getSessionHost()!!.userData)
                val tracker = getTracker()
                tracker.dispatchEvent(
                    null,
                    "Skip_postal_address_capture",
                    tracker.buildScreenParams(getDescription(), "Postal_address")
                )
                CommonUtils.hideSoftKeyboard(view)
                completeCapture(false)
            }
            else -> {}
        }
    }

    /**
     * Does nothing while the session store reports busy. Both validators are refreshed and then
     * run. The consent validator always runs and receives the field result, and the form counts as
     * valid only when both pass.
     */
    fun submitAddress() {
        if (!sessionStore!!.expandableState!!.isExpanded) {
            formValidator!!.refreshAll()
            val validator = addressPresenter!!.validator

            validator.refreshAll()

            var isValid = formValidator!!.validateViews(true)
            isValid = validator.validateViews(isValid) && isValid
            if (isValid) {
                val zipCode = CommonUtils.getTrimmedText(districtInput!!)
                val state = StateOfResidenceHelper.getStateName(regionLayout)
                val controller = formController
                // The zip and state checks apply only when both the district and region layouts
                // are visible. If either check fails, the method returns with nothing saved and no
                // busy state set.
                if (controller != null &&
                    districtLayout!!.visibility == View.VISIBLE &&
                    regionLayout!!.visibility == View.VISIBLE
                ) {
                    val checkState = controller.loaderFactory
                    if (checkState != null) {
                        checkState.submitted = true
                    }
                    val controllerValidator = controller.validator
                    controllerValidator?.refreshAll()

                    if (!formController!!.isZipCodeValid(zipCode) ||
                        state == null ||
                        !formController!!.isStateValid(state)
                    ) {
                        return
                    }
                }

                val userData = getSessionHost()!!.userData

                // A null snapshot from the consent controller ends the submit here, with no change
                // to the user data.
                val consent = addressPresenter!!.buildSnapshot()
                if (consent != null) {
                    userData.extra = consent

                    // The previous values are captured before any field is overwritten, which is
                    // what lets skip put them back later.
                    val savedAddress = SavedAddress()
                    savedAddress.zipCode = userData.footer
                    savedAddress.postalCode = userData.headline
                    savedAddress.firstName = userData.data.region
                    savedAddress.lastName = userData.data.locale
                    savedAddress.street = userData.data.settings.line1
                    savedAddress.unit = userData.data.settings.line2
                    savedAddress.city = userData.data.settings.city
                    savedAddress.state = userData.subtitle
                    savedAddress.country = userData.name
                    savedAddress.addressStatus = userData.data.birthType
                    savedAddress.stateOfResidence = userData.data.imageUrl
                    this.savedAddress = savedAddress

                    userData.data.region = CommonUtils.getTrimmedText(line1Input!!)
                    userData.data.locale = CommonUtils.getTrimmedText(line2Input!!)

                    // Strip whitespace and upper-case the postal code
                    var canadaPostal = CommonUtils.getTrimmedText(postalInput!!)
                    // Whitespace is removed walking from the end backwards, so deleting a
                    // character never shifts indexes still to be checked. Example: "k1a 0b1"
                    // becomes "K1A0B1". Empty input is kept unchanged.
                    if (!TextUtils.isEmpty(canadaPostal)) {
                        val sb = StringBuilder(canadaPostal)
                        var i = canadaPostal!!.length - 1
                        while (i >= 0) {
                            if (Character.isWhitespace(canadaPostal[i])) {
                                sb.deleteCharAt(i)
                            }
                            --i
                        }
                        canadaPostal = sb.toString().uppercase(Locale.CANADA)
                    }

                    val street = CommonUtils.getTrimmedText(addressInput!!)
                    userData.data.settings.line1 = street
                    val unit = CommonUtils.getTrimmedText(unitInput!!)
                    userData.data.settings.line2 = unit
                    val city = CommonUtils.getTrimmedText(cityInput!!)
                    userData.data.settings.city = city

                    // With the region layout visible, the state comes from the region helper. If
                    // the mailing checkbox is visible and checked, the reconsent link is tracked
                    // and the state of residence is set; if the checkbox is hidden, the state of
                    // residence is set only when none is stored yet. With the region layout
                    // hidden, the free-text state input is used instead.
                    val region =
                        if (regionLayout!!.visibility == View.VISIBLE) {
                            StateOfResidenceHelper.getStateName(regionLayout)
                                .also {
                                    if (useAsMailingCheckBox!!.visibility == View.VISIBLE) {
                                        if (useAsMailingCheckBox!!.isChecked) {
                                            getTracker().trackReconsentLinkClick(
                                                this, "address_capture"
                                            )
                                            userData.data.imageUrl = it
                                        }
                                    } else if (TextUtils.isEmpty(getSessionHost()!!.userData.data.imageUrl)) {
                                        userData.data.imageUrl = it
                                    }
                                }
                        } else {
                            CommonUtils.getTrimmedText(stateInput!!)
                        }
                    val address = userData.data.settings
                    address.state = region
                    address.zip = zipCode
                    address.postalCode = canadaPostal
                    // The selected spinner item must be a LabeledValue, and its value becomes
                    // userData.name.
                    userData.name = (countrySpinner!!.selectedItem as LabeledValue).value as String?

                    userData.data.birthType = WTEContract.AddressStatus.getAddressStatus(street, city, region)

                    // Change events compare the new codes with the values held in userData.footer
                    // and userData.headline; an empty new code sends no event.
                    if (!TextUtils.isEmpty(zipCode)) {
                        if (zipCode != userData.footer) {
                            // Track zip/post code value changes
                            val tracker = getTracker()
                            tracker.dispatchEvent(
                                null, "Zip_code_capture",
                                tracker.buildScreenParams(getDescription(), "Additional_info")
                            )
                        }
                    }
                    if (!TextUtils.isEmpty(canadaPostal)) {
                        if (canadaPostal != userData.headline) {
                            val tracker = getTracker()
                            tracker.dispatchEvent(
                                null, "Postal_code_capture",
                                tracker.buildScreenParams(getDescription(), "Postal_address")
                            )
                        }
                    }

                    // The user data reaches loader id 2 under USER_DATA_KEY. initLoader reuses a
                    // loader that already has this id instead of creating a new one.
                    val loaderManager = LoaderManager.getInstance(this)
                    val userArgs = Bundle(1)
                    userArgs.putParcelable(
                        PostalAddressCaptureFragment.Companion.USER_DATA_KEY,
                        userData
                    )
                    loaderManager.initLoader(2, userArgs, addressLoaderCallbacks)
                }
            }
        }
    }

    /**
     * Handles a picked auto-complete suggestion: moves focus on and loads the details
     * of the picked address or city.
     */
    fun onSuggestionSelected(
        view: AutoCompleteTextView, adapterView: AdapterView<*>, position: Int
    ) {
        val adapter: Adapter = adapterView.adapter
        val count: Int = adapter.count
        var shouldLoad = true
        // The last row of the list is never treated as a suggestion. Example: with 5 rows,
        // positions 0 to 3 are handled and position 4 does nothing.
        if (position < count - 1) {
            val tracker = getTracker()
            tracker.dispatchEvent(
                null, "Postal_address_autocomplete",
                tracker.buildScreenParams(getDescription(), "Postal_address")
            )
            CommonUtils.hideSoftKeyboard(view)
            // Go to next field
            view.clearFocus()
            // Focus moves to the view that follows this one in the root's downward focus order. If
            // this view is the last focusable, focus is only cleared.
            val focusables: ArrayList<View> = view.rootView.getFocusables(View.FOCUS_DOWN)
            val size = focusables.size
            var loaderType = 0
            var nextInputView: View? = null
            for (i in 0 until size) {
                if (focusables[i] === view) {
                    if (i + 1 < size) {
                        nextInputView = focusables[i + 1]
                    }
                    break
                }
            }
            if (nextInputView != null) {
                nextInputView.requestFocus()
            }

            // The picked row is read as an AddressPrediction.
            val suggestion = adapter.getItem(position) as AddressPrediction?
            val viewAdapter: ListAdapter? = view.adapter
            // The suggestion source comes from the clicked view's own adapter filter. Without a
            // PagedArrayAdapter, or with a null item, nothing is loaded.
            val source =
                if (viewAdapter is PagedArrayAdapter) {
                    (viewAdapter.filter as AddressSuggestionFilter).suggestionSource
                } else {
                    null
                }
            if (suggestion != null && source != null) {
                // A street pick loads with type 0 and a city pick with type 1. A state pick only
                // releases the suggestion back to its source. Any other view id throws
                // IllegalArgumentException.
                when (view.id) {
                    R.id.address_field -> {}
                    R.id.address_field_city -> loaderType = 1
                    R.id.address_field_state -> {
                        source.release(suggestion)
                        loaderType = -1
                        shouldLoad = false
                    }
                    else -> throw IllegalArgumentException(
                        "Unsupported view with id: "
                                + view.resources.getResourceName(view.id)
                    )
                }
                if (shouldLoad) {
                    // The places provider's optionsBuilder is passed as the token, and the handler
                    // for the loader type is reused from the cache or created.
                    val token = requestCache!!.optionsBuilder
                    getOrCreateLoader(view.context, LoaderManager.getInstance(this), loaderType).bindAndLoad(token, source, suggestion)
                }
            }
        }
    }

    companion object {
        /**
         * Each key is prefixed with this class's name so it does not clash with other entries in
         * the same bundle.
         */
        @JvmField
        val ADAPTER_STATE_ADDRESS_KEY: String =
            PostalAddressCaptureFragment::class.java
                .getName() + ".ADAPTER_STATE_ADDRESS"
        @JvmField
        val ADAPTER_STATE_CITY_KEY: String = PostalAddressCaptureFragment::class.java
            .getName() + ".ADAPTER_STATE_CITY"
        @JvmField
        val ADAPTER_STATE_STATE_KEY: String = PostalAddressCaptureFragment::class.java
            .getName() + ".ADAPTER_STATE_STATE"
        @JvmField
        val OLD_DATA_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".OLD_DATA"
        @JvmField
        val USER_DATA_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".KEY_USER_DATA"

        @JvmField
        val CONSENT_CONTROLLER_STATE_KEY: String = PostalAddressCaptureFragment::class.java
            .getName() + ".CONSENT_CONTROLLER_STATE"

        @JvmField
        val CAPTURE_TYPE_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".CAPTURE_TYPE"
        @JvmField
        val REGISTRATION_AB_TEST_STATE_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".REGISTRATION_AB_TEST_STATE"

        @JvmField
        val REGISTRATION_PROGRESS_ENABLED_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".IS_REGISTRATION_PROGRESS_ENABLED"
        @JvmField
        val REGISTRATION_PROGRESS_STEP_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".REGISTRATION_PROGRESS_STEP"
        @JvmField
        val REGISTRATION_PROGRESS_MAX_STEP_KEY: String =
            PostalAddressCaptureFragment::class.java.getName() + ".REGISTRATION_PROGRESS_MAX_STEP"

        /**
         * Creates the arguments bundle for this fragment.
         *
         * @param abConfigValues The A/B test params.
         *
         * @return The arguments for a new PostalAddressCaptureFragment.
         */
        @JvmStatic
        fun createArguments(
            abConfigValues: AddressCaptureAbTestState?, captureType: EntryPoint,
            isRegistrationProgressEnabled: Boolean, registrationProgressStep: Int,
            maxProgressStep: Int
        ): Bundle {
            // Holds the five entries that onCreate and onViewCreated read back. The capture type
            // is stored by enum name, which onCreate matches back to an EntryPoint.
            val localBundle = Bundle(5)
            localBundle.putParcelable(REGISTRATION_AB_TEST_STATE_KEY, abConfigValues)
            localBundle.putString(CAPTURE_TYPE_KEY, captureType.name)
            localBundle.putBoolean(REGISTRATION_PROGRESS_ENABLED_KEY, isRegistrationProgressEnabled)
            localBundle.putInt(REGISTRATION_PROGRESS_STEP_KEY, registrationProgressStep)
            localBundle.putInt(REGISTRATION_PROGRESS_MAX_STEP_KEY, maxProgressStep)
            return localBundle
        }

        /**
         * Stores the adapter filter's last query in a nested bundle under key. Null views and
         * views without a PagedArrayAdapter write nothing; when something is written, bundle must
         * be non-null.
         */
        @JvmStatic
        fun saveAutoCompleteState(
            bundle: Bundle?, key: String?, autoCompleteTextView: AutoCompleteTextView?
        ) {
            if (autoCompleteTextView != null) {
                val adapter: ListAdapter? = autoCompleteTextView.adapter
                if (adapter is PagedArrayAdapter) {
                    val localBundle = Bundle(1)
                    val filter: AddressSuggestionFilter =
                        adapter.filter as AddressSuggestionFilter
                    localBundle.putString(
                        AddressSuggestionFilter.LAST_FILTERED_QUERY,
                        filter.lastQuery
                    )
                    bundle!!.putBundle(key, localBundle)
                }
            }
        }

        /**
         * Sets text only when the view is present and the text is non-empty, so a null or empty
         * value never clears an existing entry. Auto-complete views get setText with filtering
         * turned off, so filling them in does not open the suggestion list.
         */
        @JvmStatic
        fun setTextIfPresent(view: TextView?, text: String?) {
            if (view != null) {
                if (!TextUtils.isEmpty(text)) {
                    if (view is AutoCompleteTextView) {
                        view.setText(text, false)
                    } else {
                        view.text = text
                    }
                }
            }
        }
    }
}
