/*
 * Collects a first name, last name and mailing address in a dialog, checks the input and passes
 * the result to the offers screen that hosts it. onCreate fixes the country and the suggestion
 * throttle, and onViewCreated wires each field to a shared validator, prefills it from the user
 * data and picks the US, CA or plain layout. For US and CA, address, city and state fields get
 * place suggestions; picking one starts a details load through a loader cached per id.
 * submitAddress runs the validator, builds an Address and writes it into the host's view model
 * before dismissing. The country, user data and last suggestion queries are saved so that a
 * recreated dialog rebuilds the same layout.
 */
package app.offers

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import androidx.loader.app.LoaderManager
import app.adapter2.AdapterFilter
import app.adapter2.PagedArrayAdapter
import app.ads2.Address
import app.ads2.ContentWrapper
import app.address.StateOfResidenceHelper
import app.address2.AddressPrediction
import app.address2.AddressSuggestionFilter
import app.collections.ActivityPayloadRegistry
import app.collections.ActivityRegistry
import app.dialog2.DialogBase
import app.dialog2.ResultCallback
import supplier.AccountSupplier
import app.feed.ui.LinkClickHandler
import app.forms.AddressFormController
import app.forms.ConsentLoaderFactory
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.PersonNameFilter
import app.forms.SnackbarErrorPresenter
import app.forms.ValidationRule
import app.forms2.Leadgen
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.sync2.ProviderUtils
import app.validation.CharRule
import app.validation.FixedLengthValidator
import app.validation.LengthValidator
import app.validation.PinValidator
import app.view.insets.setupEdgeToEdge
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.fragment.FormResultHandler
import com.zennezo.ui.view.DelayedAutoCompleteTextView
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HideKeyboardOnEditorAction
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.StateCodes
import java.util.Locale

/**
 * Dialog that collects a name and mailing address. The ZIP, postal code, city, county and state
 * fields are shown according to the device country (US, CA or other). The host must implement
 * ResultCallback.
 */
class AddressCaptureDialogFragment : DialogBase(), View.OnClickListener {

    /**
     * Handlers keyed by loader id; getAddressLoader fills it lazily, so each id maps to one
     * handler for this fragment instance.
     */
    private val loaderCache = ActivityRegistry<FormResultHandler>(2)
    /**
     * Passed to the US AddressFormController in onViewCreated as its callback.
     */
    private val placeCallback = OffersFormListener(this)
    internal val snackbarDuration = unsetId
    internal val actionHandler =
        LinkClickHandler(this, 8)
    /**
     * Country code that selects the layout: "US", "CA" or anything else. Set once in onCreate and
     * saved so that a restore keeps the same layout even if the device country changes.
     */
    private var primaryLocaleCountry: String? = null
    internal var cancelButton: View? = null
    internal var submitButton: View? = null
    /**
     * Collects every field validator and error presenter added in onViewCreated; submitAddress
     * runs it. Cleared in onViewCreated so a new view does not add to the old view's list.
     */
    private var validator: MiscHelpers? = null
    /**
     * Filled lazily from LoaderManager.getInstance(this) wherever a loader is needed, and reset
     * with each new view.
     */
    private var loaderManager: LoaderManager? = null
    private var localeData: ConfigHelpers? = null
    private var stateFieldHelper: StateOfResidenceHelper? = null
    private var addressSuggester: AddressFormController? = null
    /**
     * Suggestion filter delay in milliseconds, limited to 0..60000 in onCreate and applied to all
     * three autocomplete fields.
     */
    private var filterDelay = 0L
    /**
     * Set in onAttach; submitAddress later casts it to OffersFragment.
     */
    private var host: ResultCallback? = null
    internal var pendingFlag = false
    /**
     * Lazily built by getUserData from the arguments, or restored from saved state in onCreate.
     */
    private var userData: ContentWrapper? = null
    internal var firstNameLayout: TextInputLayout? = null
    internal var lastNameLayout: TextInputLayout? = null
    internal var addressLayout: TextInputLayout? = null
    internal var address2Layout: TextInputLayout? = null
    internal var zipCodeLayout: TextInputLayout? = null
    internal var postalCodeLayout: TextInputLayout? = null
    internal var cityLayout: TextInputLayout? = null
    internal var countyLayout: TextInputLayout? = null
    internal var stateLayout: TextInputLayout? = null
    /**
     * Returns the cached handler for this id, or creates one bound to this fragment and caches it.
     * Ids 0 and 1 serve the address and city suggestions and are the ones reconnected after a
     * restore.
     */
    fun getAddressLoader(context: Context, loaderManager: LoaderManager, id: Int):
            FormResultHandler {
        val cache = loaderCache
        var item = ActivityPayloadRegistry.get(cache, id) as FormResultHandler?
        if (item == null) {
            item = FormResultHandler(context, loaderManager, id, this)
            cache.put(id, item)
        }
        return item
    }

    /**
     * Creates the validator on first use after each onViewCreated reset, so all fields of one view
     * share a single instance.
     */
    fun getValidator(context: Context): MiscHelpers {
        var v = validator
        if (v == null) {
            v = MiscHelpers(context, 1)
            validator = v
        }
        return v
    }

    /**
     * Called when a suggestion is clicked. The last adapter position is ignored; only earlier
     * positions move focus and start a load. Returns early if no places provider was created,
     * which is the case outside US and CA.
     */
    fun onSuggestionSelected(autoCompleteTextView: AutoCompleteTextView, adapterView: AdapterView<*>, i: Int) {
        val lCode = localeData ?: return
        val adapter = adapterView.adapter
        if (i < adapter.count - 1) {
            CommonUtils.hideSoftKeyboard(autoCompleteTextView)
            autoCompleteTextView.clearFocus()
            // Move the focus to the focusable view that follows this field
            val focusables = autoCompleteTextView.rootView.getFocusables(View.FOCUS_DOWN)
            var nextFocus: View? = null
            for (index in focusables.indices) {
                if (focusables[index] === autoCompleteTextView) {
                    if (index + 1 < focusables.size) {
                        nextFocus = focusables[index + 1]
                    }
                    break
                }
            }
            nextFocus?.requestFocus()
            val prediction = adapter.getItem(i) as AddressPrediction?
            val paged = autoCompleteTextView.adapter as? PagedArrayAdapter
            // The suggestion source comes from the field's own PagedArrayAdapter filter; without
            // one, nothing is loaded.
            val mediaSource = if (paged != null) (paged.filter as AdapterFilter).suggestionSource else null
            if (prediction != null && mediaSource != null) {
                var id = 0
                var loadDetails = true
                // Address input uses loader id 0 and city uses id 1, and both then load place
                // details. A state pick only releases the prediction and loads nothing. Any other
                // field is a wiring error and throws.
                when (autoCompleteTextView.id) {
                    R.id.capture_card_address_input -> {}
                    R.id.capture_card_city_input -> id = 1
                    R.id.capture_card_state_input -> {
                        mediaSource.release(prediction)
                        id = -1
                        loadDetails = false
                    }
                    else -> throw IllegalArgumentException("Unsupported view with id: " + autoCompleteTextView.resources.getResourceName(autoCompleteTextView.id))
                }
                if (loadDetails) {
                    // Reuses the handler cached for this id, so repeated picks rebind the same
                    // loader instead of creating a new one.
                    getAddressLoader(
                        autoCompleteTextView.context,
                        loaderManager ?: LoaderManager.getInstance(this).also { loaderManager = it },
                        id).bindAndLoad(lCode.optionsBuilder, mediaSource, prediction)
                }
            }
        }
    }

    /**
     * Builds the wrapper once. Arguments are read only when nothing was restored in onCreate; a
     * missing address becomes an empty Address so later reads of data.settings need no null check.
     * State goes into imageUrl, first name into region and last name into locale.
     */
    fun getUserData(): ContentWrapper {
        var wrapper = userData
        if (wrapper == null) {
            var address: Address? = null
            var state: String? = null
            var firstName: String? = null
            var lastName: String? = null
            val args = arguments
            if (args != null) {
                address =
                    AppHelpers.getParcelableCompat(args, "AddressCaptureDialogFragment.ADDRESS", Address::class.java)
                state = args.getString("AddressCaptureDialogFragment.STATE_OF_RESIDENCE")
                firstName = args.getString("AddressCaptureDialogFragment.FIRST_NAME")
                lastName = args.getString("AddressCaptureDialogFragment.LAST_NAME")
            }
            wrapper = ContentWrapper().apply {
                data.settings = address ?: Address()
                data.imageUrl = state
                data.region = firstName
                data.locale = lastName
            }
            userData = wrapper
        }
        return wrapper
    }

    override fun getType(): Int {
        return 54
    }

    /**
     * Fails early if no parent or activity implements ResultCallback, so a missing host shows up
     * at attach time, not at submit.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = CommonUtils.requireCallbackHost(this, ResultCallback::class.java)
    }


    /**
     * The keyboard is hidden for every click, before confirm submits or cancel or close dismisses.
     */
    override fun onClick(v: View) {
        CommonUtils.hideSoftKeyboard(v)
        when (v.id) {
            R.id.capture_card_action_confirm -> submitAddress()
            R.id.capture_card_action_cancel,
            R.id.capture_card_close -> dismissAllowingStateLoss()
        }
    }

    /**
     * Saved values win over the device: the country code is read from the device only when none
     * was restored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = savedInstanceState
        if (state != null) {
            primaryLocaleCountry = state.getString("AddressCaptureDialogFragment.PRIMARY_LOCALE_COUNTRY")
            userData = AppHelpers.getParcelableCompat(state, "AddressCaptureDialogFragment.USER_DATA", ContentWrapper::class.java)
        }
        val ctx = requireContext()
        if (primaryLocaleCountry.isNullOrEmpty()) {
            primaryLocaleCountry = CommonUtils.getCountryCode(ctx)
        }
        // The remote throttle is clamped, for example -5 becomes 0 and 90000 becomes 60000, so a
        // bad config value can neither go negative nor stall suggestions for more than a minute.
        var delayProvider = RemoteConfigReader.getProvider(ctx).regPostalAddressAutocompleteSuggestionsThrottleMs
        if (delayProvider < 0L) {
            delayProvider = 0L
        } else if (delayProvider > 60000L) {
            delayProvider = 60000L
        }
        filterDelay = delayProvider
    }

    /**
     * Stores the country, the user data and the last query of each suggestion adapter. The US
     * helpers store their own state only when that layout is in use.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("AddressCaptureDialogFragment.PRIMARY_LOCALE_COUNTRY", primaryLocaleCountry)
        outState.putParcelable("AddressCaptureDialogFragment.USER_DATA", userData)
        // A field without a PagedArrayAdapter, or a null layout, is skipped, so the matching
        // bundle key is simply absent on restore.
        saveAdapterState(outState, "AddressCaptureDialogFragment.ADAPTER_STATE_ADDRESS",
            addressLayout?.editText as DelayedAutoCompleteTextView?)
        saveAdapterState(outState, "AddressCaptureDialogFragment.ADAPTER_STATE_CITY",
            cityLayout?.editText as DelayedAutoCompleteTextView?)
        saveAdapterState(outState, "AddressCaptureDialogFragment.ADAPTER_STATE_STATE",
            stateLayout?.editText as DelayedAutoCompleteTextView?)
        if (primaryLocaleCountry == "US") {
            stateFieldHelper?.saveState(outState)
            addressSuggester?.saveState(outState)
        }
    }

    /**
     * Wires the view in a fixed order: buttons, then name and address fields, then the
     * country-specific fields, then suggestions, then the US ZIP and state controller. The
     * validator needs its fields before submit can use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Drops the previous view's loader manager and validator so the new view gets a fresh
        // validator.
        loaderManager = null
        validator = null
        var cancelContentView: View = view.findViewById(R.id.capture_card_close)
        cancelContentView.setOnClickListener(this)
        cancelContentView = view.findViewById(R.id.capture_card_action_cancel)
        cancelContentView.setOnClickListener(this)
        cancelButton = cancelContentView
        cancelContentView = view.findViewById(R.id.capture_card_action_confirm)
        cancelContentView.setOnClickListener(this)
        submitButton = cancelContentView
        var context = view.context
        var miscHelpers = getValidator(context)
        // Added before any field validator, so validation errors can be shown as a snackbar on
        // this view.
        miscHelpers.addItem(SnackbarErrorPresenter(view))
        val data = getUserData()
        var inputLayout = view.findViewById<TextInputLayout>(R.id.capture_card_first_name)
        var object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        // Both name fields share the same input filters.
        val nameFilters = PersonNameFilter.filters
        object0.filters = nameFilters
        var rules = arrayOf<ValidationRule>(
            LengthValidator(2, 50, R.string.prompt_obsidian_first_name, null, true),
            CharRule(R.string.prompt_obsidian_profile_empty, 3))
        miscHelpers.addItem(FieldValidator(inputLayout, true, true, *rules))
        // Prefill only on first creation; on restore the fields keep the text the view hierarchy
        // restored, so the user's edits are not overwritten.
        if (savedInstanceState == null) {
            setLayoutText(inputLayout, data.data.region)
        }
        firstNameLayout = inputLayout

        inputLayout = view.findViewById(R.id.capture_card_last_name)
        object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        object0.filters = nameFilters
        rules = arrayOf<ValidationRule>(
            LengthValidator(2, 50, R.string.prompt_obsidian_last_name, null, true),
            CharRule(R.string.prompt_obsidian_last_name_empty, 3))
        miscHelpers.addItem(FieldValidator(inputLayout, true, true, *rules))
        if (savedInstanceState == null) {
            setLayoutText(inputLayout, data.data.locale)
        }
        lastNameLayout = inputLayout

        inputLayout = view.findViewById(R.id.capture_card_address)
        object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        rules = arrayOf<ValidationRule>(LengthValidator(2, 50,
            R.string.padded_msg_obsidian_long_input_form))
        miscHelpers.addItem(FieldValidator(inputLayout, true, true, *rules))
        if (savedInstanceState == null) {
            setLayoutText(inputLayout, data.data.settings.line1)
        }
        addressLayout = inputLayout

        inputLayout = view.findViewById(R.id.capture_card_address2)
        object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        rules = arrayOf<ValidationRule>(FixedLengthValidator(2, 50,
            R.string.padded_msg_obsidian_long_input_form))
        miscHelpers.addItem(FieldValidator(inputLayout, true, true, *rules))
        if (savedInstanceState == null) {
            setLayoutText(inputLayout, data.data.settings.line2)
        }
        address2Layout = inputLayout

        // ZIP and postal code layouts both get error clearing here; their validators are added
        // only in the branch that shows them.
        inputLayout = view.findViewById(R.id.capture_card_zip_code)
        object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        zipCodeLayout = inputLayout

        inputLayout = view.findViewById(R.id.capture_card_postal_code)
        object0 = inputLayout.editText!!
        object0.addTextChangedListener(ErrorClearingWatcher(inputLayout, true, true))
        postalCodeLayout = inputLayout

        cityLayout = view.findViewById(R.id.capture_card_city)
        countyLayout = view.findViewById(R.id.capture_card_county)
        stateLayout = view.findViewById(R.id.capture_card_state)
        context = view.context
        val code = primaryLocaleCountry
        // US layout: ZIP, city and the county layout, which hosts the state picker, are shown;
        // postal code and free-text state are hidden. Nothing is set up if any of the three
        // layouts is missing.
        if (code == "US") {
            val tzViewZip = zipCodeLayout
            if (tzViewZip != null) {
                val tzViewCity = cityLayout
                if (tzViewCity != null) {
                    val tzViewState = countyLayout
                    if (tzViewState != null) {
                        postalCodeLayout?.visibility = View.GONE
                        stateLayout?.visibility = View.GONE
                        miscHelpers = getValidator(view.context)
                        val userData = getUserData()
                        tzViewZip.visibility = View.VISIBLE
                        val editText = tzViewZip.editText!!
                        // Caps ZIP input at 5 characters before PinValidator checks it.
                        editText.filters = listOf<InputFilter>(InputFilter.LengthFilter(5)).toTypedArray()
                        editText.addTextChangedListener(ErrorClearingWatcher(tzViewZip, true, true))
                        rules = arrayOf<ValidationRule>(PinValidator())
                        miscHelpers.addItem(FieldValidator(tzViewZip, true, true, *rules))
                        if (savedInstanceState == null) {
                            setLayoutText(tzViewZip, userData.footer)
                        }

                        val editText2 = tzViewCity.editText!!
                        editText2.addTextChangedListener(ErrorClearingWatcher(tzViewCity, true, true))
                        rules = arrayOf<ValidationRule>(LengthValidator(2, 50, R.string.prompt_obsidian_city))
                        miscHelpers.addItem(FieldValidator(tzViewCity, true, true, *rules))
                        if (savedInstanceState == null) {
                            setLayoutText(tzViewCity, userData.data.settings.city)
                        }
                        tzViewState.visibility = View.VISIBLE
                        // The state picker in the county layout adds its checks to the same
                        // validator as the other fields.
                        val helper = StateOfResidenceHelper(1, tzViewState, R.id.capture_card_county,
                            miscHelpers, AccountSupplier { NoOpListener })
                        val lCode2: String?
                        if (savedInstanceState == null) {
                            val wrapper = getUserData()
                            // Takes the state from the wrapper's subtitle or data.imageUrl; an
                            // empty value or a code StateCodes rejects becomes null.
                            var code2 = ProviderUtils.firstNonEmpty(wrapper.subtitle, wrapper.data.imageUrl)
                            if (code2 == null || code2.isEmpty() || !StateCodes.isValid(code2)) {
                                code2 = null
                            }
                            lCode2 = code2
                        } else {
                            // On restore, the picked state is read back under the key the helper
                            // saved it with, which combines the prefix and the helper mode.
                            val lTag = StateOfResidenceHelper.STATE_KEY_PREFIX + helper.mode
                            lCode2 = savedInstanceState.getString(lTag)
                        }
                        helper.applyState(lCode2)
                        stateFieldHelper = helper
                    }
                }
            }
        } else if (code == "CA") {
            val tzViewZip = postalCodeLayout
            if (tzViewZip != null) {
                val tzViewCity = cityLayout
                if (tzViewCity != null) {
                    val tzViewState = stateLayout
                    if (tzViewState != null) {
                        zipCodeLayout?.visibility = View.GONE
                        countyLayout?.visibility = View.GONE
                        miscHelpers = getValidator(view.context)
                        val userData = getUserData()
                        tzViewZip.visibility = View.VISIBLE
                        val editText = tzViewZip.editText!!
                        // Postal code input is capped at 12 characters; whitespace is removed at
                        // submit.
                        editText.filters = listOf<InputFilter>(InputFilter.LengthFilter(12)).toTypedArray()
                        rules = arrayOf<ValidationRule>(CharRule(0, 1))
                        miscHelpers.addItem(FieldValidator(tzViewZip, true, true, *rules))
                        if (savedInstanceState == null) {
                            setLayoutText(tzViewZip, userData.headline)
                        }

                        val editText2 = tzViewCity.editText!!
                        editText2.addTextChangedListener(ErrorClearingWatcher(tzViewCity, true, true))
                        rules = arrayOf<ValidationRule>(LengthValidator(2, 50, R.string.prompt_obsidian_city))
                        miscHelpers.addItem(FieldValidator(tzViewCity, true, true, *rules))
                        if (savedInstanceState == null) {
                            setLayoutText(tzViewCity, userData.data.settings.city)
                        }
                        tzViewState.visibility = View.VISIBLE
                        val editText3 = tzViewState.editText!!
                        editText3.addTextChangedListener(ErrorClearingWatcher(tzViewState, true, true))
                        // State is the last field here, so its editor action closes the keyboard.
                        editText3.setOnEditorActionListener(HideKeyboardOnEditorAction())
                        rules = arrayOf<ValidationRule>(LengthValidator(2, 50,
                            R.string.prompt_obsidian_state))
                        miscHelpers.addItem(FieldValidator(tzViewState, true, true, *rules))
                        if (savedInstanceState == null) {
                            setLayoutText(tzViewState, userData.subtitle)
                        }
                    }
                }
            }
        } else {
            zipCodeLayout?.visibility = View.GONE
            postalCodeLayout?.visibility = View.GONE
            cityLayout?.visibility = View.GONE
            countyLayout?.visibility = View.GONE
            stateLayout?.visibility = View.GONE
            address2Layout?.editText?.setOnEditorActionListener(HideKeyboardOnEditorAction())
        }

        // Suggestions are wired only when all three fields are DelayedAutoCompleteTextView. In the
        // US layout the state field is hidden but still gets its adapter.
        if (code == "US" || code == "CA") {
            val tzViewAddress = addressLayout?.editText as DelayedAutoCompleteTextView?
            if (tzViewAddress != null) {
                val tzViewCity = cityLayout?.editText as DelayedAutoCompleteTextView?
                if (tzViewCity != null) {
                    val tzViewState = stateLayout?.editText as DelayedAutoCompleteTextView?
                    if (tzViewState != null) {
                        // One places provider, created for the current country, feeds all three
                        // adapters; the third PagedArrayAdapter argument (0, 1 or 2) tells them
                        // apart.
                        localeData = AppHelpers.createPlacesProvider(context, primaryLocaleCountry)
                        val ld = localeData
                        val adapter = PagedArrayAdapter(context, ld, 0)
                        val adapterState = if (savedInstanceState != null) savedInstanceState.getBundle("AddressCaptureDialogFragment.ADAPTER_STATE_ADDRESS") else null
                        val adapterFilter = adapter.filter as AdapterFilter
                        // The saved query is set only if the new filter has none, so a query
                        // already present is kept.
                        if (adapterState != null) {
                            if (adapterFilter.lastQuery == null) {
                                adapterFilter.lastQuery = adapterState.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
                            }
                        }
                        // Address suggestions start after 3 typed characters; city and state below
                        // start after 2.
                        tzViewAddress.setThreshold(3)
                        tzViewAddress.setFilterDelay(filterDelay)
                        tzViewAddress.setAdapter(adapter)
                        // The listener's index (0, 1 or 2) matches the adapter index used for this
                        // field.
                        tzViewAddress.onItemClickListener = AutoCompleteItemClickListener(this, tzViewAddress, 0)

                        val adapter2 = PagedArrayAdapter(context, ld, 1)
                        var adapterState2: Bundle? = null
                        if (savedInstanceState != null) {
                            adapterState2 = savedInstanceState.getBundle("AddressCaptureDialogFragment.ADAPTER_STATE_CITY")
                        }
                        val adapterFilter2 = adapter2.filter as AdapterFilter
                        if (adapterState2 != null) {
                            if (adapterFilter2.lastQuery == null) {
                                adapterFilter2.lastQuery = adapterState2.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
                            }
                        }
                        tzViewCity.setThreshold(2)
                        tzViewCity.setFilterDelay(filterDelay)
                        tzViewCity.setAdapter(adapter2)
                        tzViewCity.onItemClickListener = AutoCompleteItemClickListener(this, tzViewCity, 1)

                        val adapter3 = PagedArrayAdapter(context, ld, 2)
                        var adapterState3: Bundle? = null
                        if (savedInstanceState != null) {
                            adapterState3 = savedInstanceState.getBundle("AddressCaptureDialogFragment.ADAPTER_STATE_STATE")
                        }
                        val adapterFilter3 = adapter3.filter as AdapterFilter
                        if (adapterState3 != null) {
                            if (adapterFilter3.lastQuery == null) {
                                adapterFilter3.lastQuery = adapterState3.getString(AddressSuggestionFilter.LAST_FILTERED_QUERY)
                            }
                        }
                        tzViewState.setThreshold(2)
                        tzViewState.setFilterDelay(filterDelay)
                        tzViewState.setAdapter(adapter3)
                        tzViewState.onItemClickListener = AutoCompleteItemClickListener(this, tzViewState, 2)
                    }
                }
            }
        }

        // US only: the ZIP and state controller uses loader id 4 in its factory, apart from ids 0
        // and 1, and restores its own state from the bundle.
        if (code == "US") {
            val context = view.context
            val manager = loaderManager ?: LoaderManager.getInstance(this).also { loaderManager = it }
            val controller = AddressFormController(placeCallback)
            controller.context = context
            controller.loaderFactory =
                ConsentLoaderFactory(controller, context,
                    manager, 4)
            controller.errorMessageResId = R.string.error_invalid_address_format
            // The !! assumes the US branch above found both layouts; both are looked up from the
            // same view just before.
            controller.bindLayouts(zipCodeLayout!!, countyLayout!!)
            controller.restoreState(savedInstanceState)
            addressSuggester = controller
        }

        val container = view.findViewById<View>(R.id.capture_card_content)
        setupEdgeToEdge(container)

        // After a restore, the address and city handlers for ids 0 and 1 are created again in the
        // empty cache and reconnected to their loaders.
        val lm = loaderManager ?: LoaderManager.getInstance(this).also { loaderManager = it }
        if (savedInstanceState != null) {
            getAddressLoader(context, lm, 0).reconnect()
            getAddressLoader(context, lm, 1).reconnect()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_address_capture

    /**
     * Stops at the first failing step: missing layouts, general validation, then the US ZIP and
     * state check. Only a fully valid form builds the Address, updates the host and dismisses.
     */
    fun submitAddress() {
        var zipCode: String? = null
        var longForm: String? = null
        val zipInput = zipCodeLayout ?: return
        // The local name stateLayout here is the county layout that hosts the US state picker; the
        // field of the same name is reached with this.stateLayout.
        val stateLayout = countyLayout ?: return
        val context = zipInput.context
        val miscHelpers = getValidator(context)
        // Refreshes every registered validator before the visible fields are checked, so the
        // result reflects current text.
        miscHelpers.refreshAll()
        if (!miscHelpers.validateViews(true)) {
            return
        }
        // ZIP is read only while visible, so in CA and other layouts it stays null and the US
        // check is skipped.
        if (zipInput.visibility == View.VISIBLE) {
            zipCode = CommonUtils.getTrimmedInput(zipInput)
        }
        val stateName = StateOfResidenceHelper.getStateName(stateLayout)
        val helper = addressSuggester
        // The extra US check runs only with a non-empty ZIP and both US fields shown. The factory
        // is marked submitted before the controller's validator is refreshed.
        if (helper != null && zipCode != null && !zipCode.isEmpty() && zipInput.visibility == View.VISIBLE && stateLayout.visibility == View.VISIBLE) {
            val controllerState = helper.loaderFactory
            if (controllerState != null) {
                controllerState.submitted = true
            }
            helper.validator?.refreshAll()
            if (!helper.isZipCodeValid(zipCode) || stateName == null || !helper.isStateValid(stateName)) {
                return
            }
        }
        val firstName = CommonUtils.getTrimmedInput(firstNameLayout!!)
        val lastName = CommonUtils.getTrimmedInput(lastNameLayout!!)
        val address1 = Address()
        address1.line1 = CommonUtils.getTrimmedInput(addressLayout!!)
        address1.line2 = CommonUtils.getTrimmedInput(address2Layout!!)
        address1.city = CommonUtils.getTrimmedInput(cityLayout!!)
        // If the county picker is shown (US), the state comes from the picker; otherwise it is the
        // trimmed text of the free-text state field.
        stateLayout.visibility.let {
            longForm = if (it != View.VISIBLE) {
                CommonUtils.getTrimmedInput(this.stateLayout!!)
            } else {
                StateOfResidenceHelper.getStateName(stateLayout)
            }
        }
        address1.state = longForm
        address1.zip = zipCode
        // Postal code is sent only when its field is visible; otherwise it stays null.
        postalCodeLayout!!.visibility.let {
            var postCode: String? = null
            if (it == View.VISIBLE) {
                val cleanedPostCode = CommonUtils.getTrimmedInput(postalCodeLayout!!)
                postCode = cleanedPostCode
                if (!TextUtils.isEmpty(cleanedPostCode)) {
                    val sb = StringBuilder(cleanedPostCode)
                    // Walking from the end lets each deleteCharAt keep the indices of unvisited
                    // characters aligned with cleanedPostCode; for example "k1a 0b1" becomes
                    // "K1A0B1" after uppercasing.
                    for (i in sb.length - 1 downTo 0) {
                        if (Character.isWhitespace(cleanedPostCode[i])) {
                            sb.deleteCharAt(i)
                        }
                    }
                    postCode = sb.toString().uppercase(Locale.CANADA)
                }
            }
            address1.postalCode = postCode
        }
        val addressHost = host!!
        // The state picked in the county layout (US layout); without a pick, the one from the
        // user data.
        val countyName = stateName ?: getUserData().data.imageUrl
        // Name fields passed validation above, so their trimmed values are expected to be present.
        val checkedFirstName = firstName!!
        val checkedLastName = lastName!!
        // The host must be an OffersFragment. Any other ResultCallback fails this cast at submit
        // time.
        val fragment = addressHost as OffersFragment
        // With an account, the address and state go to the view model's data store and the offer
        // from the arguments is submitted; if no offer was passed, nothing is stored or sent but
        // the dialog still closes. Without an account, the host runs request 1 instead.
        if (fragment.currentRequest.hasAccount()) {
            val lead = AppHelpers.getParcelableCompat(requireArguments(), "OffersFragment.OFFER", Leadgen::class.java)
            if (lead != null) {
                fragment.viewModel.dataStore[OffersFragment.DataViewModel.FLAT_ADDRESS_KEY] = address1
                fragment.viewModel.dataStore[OffersFragment.DataViewModel.STATE_OF_RESIDENCE_KEY] = countyName
                val namesUpdated = fragment.updateNames(checkedFirstName, checkedLastName)
                fragment.submitOffer(lead)
                // Offers are re-set only when updateNames reports a change, so the list refreshes
                // with the new names.
                if (namesUpdated) {
                    fragment.setOffersData(fragment.viewModel.offers)
                }
            }
        } else {
            fragment.executeRequest(1, 0, null)
        }
        dismissAllowingStateLoss()
    }


    companion object {
        private val unsetId = -2

        /**
         * Stores only the filter's last query in a one-entry bundle under the given tag; fields
         * without a PagedArrayAdapter save nothing.
         */
        fun saveAdapterState(outState: Bundle, tag: String,
                             autoCompleteTextView: DelayedAutoCompleteTextView?) {
            if (autoCompleteTextView != null) {
                val adapter = autoCompleteTextView.adapter
                if (adapter is PagedArrayAdapter) {
                    val bundle = Bundle(1)
                    val filter = adapter.filter as AdapterFilter
                    bundle.putString(
                        AddressSuggestionFilter.LAST_FILTERED_QUERY,
                        filter.lastQuery)
                    outState.putBundle(tag, bundle)
                }
            }
        }

        /**
         * For autocomplete fields the text is set with filtering off, so prefilling does not open
         * a suggestion list or start a query.
         */
        fun setLayoutText(textInputLayout: TextInputLayout, data: String?) {
            val editText = textInputLayout.editText
            if (editText is AutoCompleteTextView) {
                editText.setText(data, false)
            } else {
                editText?.setText(data)
            }
        }
    }
}
