/*
 * Drives the registration screen that captures an e-mail address and, depending on stage and
 * remote config, a zip or postal code, a state of residence, a due or birth date, opt-in switches,
 * two extra text fields and consent choices. onAttach resolves the host callbacks and onCreate
 * fixes the stage and the feature flags. onViewCreated then builds the views and registers each
 * visible field's validator in one MiscHelpers instance. submitForm runs those validators plus the
 * consent presenter's own. If all pass, it writes the values into the session's user data and
 * restarts loader 1 with that data in a bundle. The loading, waitingForConsent and submitting
 * flags are funnelled through updateControlsEnabled, which locks the form and resumes a submission
 * that was deferred while the host's expandable state was open.
 */
package com.zennezo.ui.fragment

import app.account.AccountUtil
import app.address.StateOfResidenceHelper
import android.accounts.Account
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import consent.webview.BootstrapHelper
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.EmailCaptureScreenContent
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.SwitchFunction
import com.zennezo.abtest.TextUiData
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ProfileActionListener
import com.zennezo.ui.ContentCategory
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.TextInputLayoutWithCustomErrorText
import com.zennezo.ui.TitleSource
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.view.LinearLayoutWithInterceptTouchEventCallback
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.LocationUtils
import com.zennezo.utils.HideKeyboardOnEditorAction
import com.zennezo.utils.MiscHelpers
import com.zennezo.utils.SessionHost
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.consent4.InAppConsentLoader
import app.consent4.StatefulConsentPresenter
import app.dispatch6.ActionFunction
import app.dispatch6.InAppMessageBinder
import app.email.EmailCheckLoaderHelper
import app.forms.AddressFormController
import app.forms.ConsentLoaderFactory
import app.forms.EmailInputFilters
import app.forms.ErrorClearingWatcher
import app.forms.FieldValidator
import app.forms.HelperTextWatcher
import app.forms.NoWhitespaceFilter
import app.forms.SnackbarErrorPresenter
import app.forms.ValidationRule
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets
import app.consent.util.IntentActions
import app.util3.FormatUtils
import app.ui.widgets.EmailSuggestionHelper
import textfield.TextFieldUtils.getTrimmedText
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.ads2.ConceptionAttempt
import app.validation.CharRule
import app.validation.ConditionalRule
import app.validation.FixedLengthValidator
import app.validation.LengthValidator
import app.validation.PinValidator
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import uihelpers.LegalTextLayoutListener

/**
 * Besides the screen contract, the fragment is its own DateSetListener: getTab hands back this,
 * and date pickers report through onDateSet into setBirthDate.
 */
class SignupFragment : BaseFragment(), TabProvider, DateSetListener, TitleSource {
    /**
     * Session host resolved in onAttach; its userData prefills the fields on first creation and
     * receives the collected values in submitForm.
     */
    @JvmField
    var userDataManager: SessionHost? = null
    @JvmField
    var toolbarController: ActionBarHelper? = null
    /**
     * Holds every field validator registered in onViewCreated; submitForm calls refreshAll and
     * validateViews on it. onDestroyView nulls it, and its secondary list is cleared before reuse
     * so validators from an earlier view are not kept.
     */
    @JvmField
    var validator: MiscHelpers? = null
    @JvmField
    var emailField: AutoCompleteTextView? = null
    @JvmField
    var emailInputLayout: TextInputLayout? = null
    @JvmField
    var zipCodeLayout: TextInputLayout? = null
    /**
     * Cross-checks the zip code against the state of residence; bound to the zip and state layouts
     * in onViewCreated and consulted in submitForm only when both are visible.
     */
    @JvmField
    var formController: AddressFormController? = null
    @JvmField
    var zipCodeEnabled = false
    @JvmField
    var postalCodeLayout: TextInputLayout? = null
    @JvmField
    var postalCodeEnabled = false
    @JvmField
    var progressView: View? = null
    @JvmField
    var continueButton: Button? = null
    @JvmField
    var skipButton: Button? = null
    @JvmField
    var contentGroup: ViewGroup? = null
    /**
     * Either a ConsentButtonHandler (split consent screen) or a plain ConsentViewController,
     * chosen in onViewCreated. Its savedState is stored under CONSENT_CONTROLLER_STATE_KEY, and
     * its snapshot becomes part of the submitted user data.
     */
    @JvmField
    var consentPresenter: ConsentViewController? = null
    /**
     * Never assigned in this fragment; while it is null, updateControlsEnabled keeps both the
     * continue and the skip button invisible.
     */
    @JvmField
    var consentConfig: ConsentConfig? = null
    @JvmField
    var splitConsentEnabled = false
    /**
     * loading, waitingForConsent and submitting are OR-ed in updateControlsEnabled; any one of
     * them being true disables the inputs and hides the buttons.
     */
    @JvmField
    var loading = false
    @JvmField
    var submitting = false
    @JvmField
    var contentHost: AccountCallback? = null
    @JvmField
    var optInSwitch: SwitchCompat? = null
    @JvmField
    var showOptIn = false
    @JvmField
    var secondOptInSwitch: SwitchCompat? = null
    @JvmField
    var showSecondOptIn = false
    @JvmField
    var pregnancyDateRow: View? = null
    @JvmField
    var pregnancyDateText: TextView? = null
    @JvmField
    var parentingDateRow: View? = null
    @JvmField
    var parentingDateText: TextView? = null
    @JvmField
    var emailSuggestController: EmailSuggestionHelper? = null
    @JvmField
    var firstCustomLayout: TextInputLayoutWithCustomErrorText? = null
    @JvmField
    var secondCustomLayout: TextInputLayoutWithCustomErrorText? = null
    @JvmField
    var errorWatcher: HelperTextWatcher? = null
    @JvmField
    var waitingForConsent = false
    @JvmField
    var showPrimaryField = false
    @JvmField
    var pregnancyMode = false
    /**
     * Recreated for each view in onViewCreated and passed to loader 1. onDestroyView detaches its
     * delegate so results arriving after the view is gone no longer reach it.
     */
    @JvmField
    var loaderCallbacks: FragmentLoaderCallbacks? = null
    @JvmField
    var consentHost: ExpandableStateProvider? = null
    /**
     * Kept across recreation through ACCOUNT_KEY in onSaveInstanceState and onCreate.
     */
    @JvmField
    var createdAccount: Account? = null
    @JvmField
    var formHelper: InAppConsentLoader? = null
    @JvmField
    var birthDateValidator: StateOfResidenceHelper? = null
    @JvmField
    var birthDateLayout: TextInputLayout? = null
    /**
     * Set by submitForm when the host's expandable state is open. updateControlsEnabled consumes
     * it once nothing blocks, so the submission is retried instead of lost.
     */
    @JvmField
    var pendingSubmit = false
    @JvmField
    var abTestConfig: EmailCaptureScreenContent? = null
    /**
     * PREGNANCY until onCreate replaces it with the MODE_KEY argument. It selects the A/B texts,
     * the date row shown, tracking labels and the stage-specific data written on submit.
     */
    @JvmField
    var stage: ContentCategory = ContentCategory.PREGNANCY

    /**
     * Only the toolbar gets toolbar insets; the state container is laid out edge to edge, so
     * content under the system bars relies on setupEdgeToEdge.
     */
    override fun applyInsets(rootView: View) {
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        setupToolbarInsets(toolbar)

        val container = rootView.findViewById<View>(R.id.email_capture_state_container)
        setupEdgeToEdge(container)
    }

    /**
     * These listener objects are built once per fragment instance, so every onViewCreated wires
     * the same instances to the fresh views.
     */
    @JvmField
    val emailCallbacks = MultiCallbacks(this, 6)
    @JvmField
    val consentCallbacks = ProfileActionListener(this, 1)
    @JvmField
    val formClickHandler = FormClickHandler(this, 0)
    @JvmField
    val viewCallbacks = RegistrationViewCallbacks(this)
    @JvmField
    val consentUiCallbacks = com.lansano.otpublishers.headless.UI.fragment.d_2(this, 23)
    @JvmField
    val formCallbacks = RegistrationViewCallbacks(this)
    @JvmField
    val emailLoaderCallbacks = FragmentCallbackHolder(this, 10)

    override fun getSubtitle(): String? {
        return "Additional_info"
    }

    /**
     * Returns null until onViewCreated has loaded the A/B configuration.
     */
    override fun getTitle2(): String? {
        val currentImpl = abTestConfig
        if (currentImpl != null) {
            return currentImpl.additionalTactic
        }
        return null
    }

    /**
     * Builds the tracking context from the parent context. Stage decides the section and the
     * tactic's middle part, and the form id comes from buildTrackingSource.
     */
    override fun getTrackingInfo(): ScreenSourceContext? {
        val category: String
        val str: String
        // Ordinal 1 gives section "baby" with category "parenting"; ordinal 2 gives "ttc" for
        // both; every other ordinal gives "preg" for both.
        when (stage.ordinal) {
            1 -> {
                str = "baby"
                category = "parenting"
            }
            2 -> {
                category = "ttc"
                str = category
            }
            else -> {
                category = "preg"
                str = category
            }
        }

        val parentInfo = getParentTrackingInfo()
        val sourceContext2 = ScreenSourceContext(parentInfo)
        sourceContext2.subSource = "registration"
        // Example: ordinal 2 in dark mode joins "welcome_stage_picker", "ttc" and the dark theme
        // name with joinNonEmptyStrings, which skips empty parts.
        sourceContext2.tactic = FormatUtils.joinNonEmptyStrings(
            "welcome_stage_picker", category,
            TrackingManager.themeName(
                CommonUtils.isDarkMode(
                    requireContext()
                )
            )
        )
        sourceContext2.section = str
        sourceContext2.pageType = "email_capture"
        sourceContext2.pageId = "email_capture"
        sourceContext2.formId = buildTrackingSource()
        sourceContext2.formPage = "email_capture"
        return sourceContext2
    }

    /**
     * Logs the screen view under the same "Additional_info"/"Initial_registration" pair used by
     * getSubtitle and getDescription, plus a form impression for "registration".
     */
    override fun onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), "Additional_info", "Initial_registration", null)
        getTracker().trackFormImpression(this, "registration")
    }

    override fun onScreenTracked() {
        getTracker().trackScreenViewPage(this)
    }

    /**
     * Request code 0 carries the consent screen's result and request code 1 carries a picked date.
     * Cancelled results and results without data are ignored.
     */
    override fun onChildActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val controller: ConsentViewController? = consentPresenter
                // Only a stateful presenter (the split-screen path) can take back the consent
                // state. The state extra must be present because of the !!, while the config extra
                // may be null.
                if (controller is StatefulConsentPresenter) {
                    val state: ConsentViewState =
                        CommonUtils.getParcelableExtraCompat<ConsentViewState>(
                            data, "InAppConsentActivity.CONTROLLER_STATE",
                            ConsentViewState::class.java
                        )!!
                    val config: ConsentConfig? = CommonUtils.getParcelableExtraCompat<ConsentConfig>(
                        data,
                        "InAppConsentActivity.CONFIG",
                        ConsentConfig::class.java
                    )
                    controller.onConsentResult(config, state)
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing date extra becomes Long.MIN_VALUE, which formatDate renders as null, so
            // the date label is cleared rather than showing a bogus date.
            val bd = data.getLongExtra(IntentActions.EXTRA_DATE, Long.MIN_VALUE)
            setBirthDate(bd)
            return
        }
    }

    override fun getDescription(): String {
        return "Initial_registration"
    }

    /**
     * Resolves the four host interfaces this screen talks to: toolbar setup, the session, the
     * expandable state used to block and defer submission, and the account callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarController = CommonUtils.requireCallbackHost(
            this,
            ActionBarHelper::class.java
        )
        userDataManager = CommonUtils.requireCallbackHost(
            this,
            SessionHost::class.java
        )
        consentHost = CommonUtils.requireCallbackHost(
            this,
            ExpandableStateProvider::class.java
        )
        contentHost = CommonUtils.requireCallbackHost(
            this,
            AccountCallback::class.java
        )
    }

    /**
     * Fixes the stage and every remote-config flag once per fragment instance; onViewCreated only
     * reads these fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val category: ContentCategory
        val arg = requireArguments().getString(MODE_KEY)
        // An empty, missing or unknown mode falls back to PREGNANCY; valueOf throws for unknown
        // names, and that is caught.
        category = if (!arg.isNullOrEmpty()) {
            try {
                ContentCategory.valueOf(arg)
            } catch (ignored: Throwable) {
                ContentCategory.PREGNANCY
            }
        } else {
            ContentCategory.PREGNANCY
        }
        stage = category
        val context = requireContext()
        // Despite its name, this is true only for the PREGNANCY stage; pregnancyMode further needs
        // the profile-fields flag.
        val disabledByCategory = category === ContentCategory.PREGNANCY
        val pregnancyMode = disabledByCategory &&
            RemoteConfigReader.getProvider(context).isProfileFieldsEnabled()

        val config = RemoteConfigReader.getProvider(context)
        val disableSecondaryField =
            config.isFirstNameFieldDisabled()

        // The first-name container is shown only in pregnancy mode and only while the remote flag
        // does not disable it; the second custom field depends on pregnancyMode alone.
        this.showPrimaryField = pregnancyMode && !disableSecondaryField
        this.pregnancyMode = pregnancyMode

        this.showSecondOptIn = disabledByCategory && RemoteConfigReader.getProvider(context)
            .isSecondOptInEnabled()

        // The first opt-in is hidden for TTC and whenever the remote opt-in mode is 0; the second
        // opt-in is offered only for PREGNANCY.
        this.showOptIn = category !== ContentCategory.TTC &&
            RemoteConfigReader.getProvider(context).getOptInMode() != 0

        this.postalCodeEnabled =
            RemoteConfigReader.getProvider(context).isRegPostalCodeEnabled(context)

        this.zipCodeEnabled =
            RemoteConfigReader.getProvider(context).isRegZipCodeEnabled(context)

        // On restore the saved flag wins over remote config, so the presenter built in
        // onViewCreated is the same kind as the one whose state was saved.
        if (savedInstanceState != null) {
            this.splitConsentEnabled =
                savedInstanceState.getBoolean(SPLIT_CONSENT_SCREEN_ENABLED_KEY)
        } else {
            this.splitConsentEnabled =
                RemoteConfigReader.getProvider(context).isAdditionalInfoInAppConsentScreenEnabled()
        }

        BootstrapHelper.initialize(context)

        val vendor = InAppConsentLoader(0)

        this.formHelper = vendor

        // The account created earlier survives recreation.
        if (savedInstanceState != null) {
            this.createdAccount = AppHelpers.getParcelableCompat(
                savedInstanceState,
                ACCOUNT_KEY,
                Account::class.java
            )
        }

        // The secure window flag is on in pregnancy mode. onDestroyView clears it, so onCreateView
        // sets it again for a view rebuilt without a new onCreate.
        if (this.pregnancyMode) {
            CommonUtils.setSecureFlag(activity, true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (this.pregnancyMode) {
            CommonUtils.setSecureFlag(activity, true)
        }
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * Tears down view-bound links: the validator list, the loader delegate and the host's expanded
     * state, then clears the secure flag whatever the mode.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.validator = null
        if (loaderCallbacks != null) {
            loaderCallbacks!!.delegate = null
        }
        if (consentHost != null) {
            run {
                consentHost!!.expandableState?.setExpanded(false)
            }
        }

        CommonUtils.setSecureFlag(activity, false)
    }

    /**
     * Each helper writes its own keys; the consent state is written even when null, and the split
     * flag is saved so onCreate can restore it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (emailSuggestController != null) {
            emailSuggestController!!.saveState(outState)
        }
        val presenter = consentPresenter
        val state = if (presenter != null) presenter.savedState else null
        outState.putParcelable(CONSENT_CONTROLLER_STATE_KEY, state)
        val dv = birthDateValidator
        if (dv != null) {
            dv.saveState(outState)
        }
        formController?.saveState(outState)
        outState.putParcelable(ACCOUNT_KEY, this.createdAccount)
        outState.putBoolean(
            SPLIT_CONSENT_SCREEN_ENABLED_KEY,
            this.splitConsentEnabled
        )
    }

    /**
     * Builds and wires every view, registers validators in a fixed order (zip, postal, state,
     * e-mail, snackbar, extra fields), creates the consent presenter and starts the loaders.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.getContext()
        val loaderManager = LoaderManager.getInstance(this)

        // Either reuses the fragment's validator or creates one; the clear drops entries left from
        // a previous view before new ones are added.
        var mv = validator
        if (mv == null) {
            mv = MiscHelpers(context, 1)
            validator = mv
        }
        (mv.secondary as MutableList<*>).clear()

        val abTestConfig = RemoteConfigReader.getRegistrationStagePickerEmailCapture(context)
        this.abTestConfig = abTestConfig

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        if (toolbarController != null) {
            toolbarController!!.setupToolbar(toolbar)
        }
        // Picks the stage-specific text bundle from the A/B config; the cast assumes the resolved
        // value is a TextUiData.
        val abData = AbTestParser.resolveByStatus(
            abTestConfig,
            stage, SwitchFunction(0)
        ) as TextUiData

        val title = view.findViewById<TextView>(R.id.title)
        title.text = abData.title
        // Title and description collapse when the A/B text is empty, so empty strings leave no
        // blank gap.
        title.visibility =
            if (title.getText().length > 0) View.VISIBLE else View.GONE

        val description: TextView = view.findViewById<TextView>(R.id.description)
        description.text = abData.description
        description.visibility =
            if (description.getText().length > 0) View.VISIBLE else View.GONE

        val optIn = view.findViewById<SwitchCompat>(R.id.opt_in_switch)
        optInSwitch = optIn
        optIn.visibility = if (showOptIn) View.VISIBLE else View.GONE
        // Opt-in defaults to checked only on first creation, so a restored screen keeps the user's
        // choice.
        if (savedInstanceState == null) {
            optIn.isChecked = true
        }
        val secondOptIn =
            view.findViewById<SwitchCompat>(R.id.second_opt_in_switch)
        secondOptInSwitch = secondOptIn
        secondOptIn.visibility =
            if (showSecondOptIn) View.VISIBLE else View.GONE

        // A fresh callbacks object per view, delegated to a SourceProvider; it is later given to
        // loader 1 both here and in submitForm.
        loaderCallbacks =
            FragmentLoaderCallbacks(this, 1)
        (loaderCallbacks as FragmentLoaderCallbacks).delegate =
            SourceProvider(this, 1)

        val sc = LocationUtils.getPrimaryLocaleCountry(context)
        // The zip field applies only when zip capture is enabled and the primary locale country is
        // exactly "US".
        val us = zipCodeEnabled && "US" == sc
        val zipLayout = view.findViewById<TextInputLayout>(R.id.zip_code)
        zipCodeLayout = zipLayout
        zipLayout.visibility =
            if ((us)) View.VISIBLE else View.GONE
        val zip = zipLayout.editText!!
        if ((us)) {
            zip.addTextChangedListener(
                ErrorClearingWatcher(
                    zipLayout, true,
                    true
                )
            )
            zip.setOnEditorActionListener(HideKeyboardOnEditorAction())
            // Caps input at 5 characters; PinValidator then checks the content on submit.
            zip.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
            // Prefill from the session happens only on first creation; on restore the view keeps
            // whatever the user typed.
            if (savedInstanceState == null) {
                val um = userDataManager
                zip.setText(um!!.userData.footer)
            }
            val rules: Array<ValidationRule> = arrayOf<ValidationRule>(PinValidator())
            mv.addItem(FieldValidator(zipLayout, true, true, *rules))
        } else {
            // A hidden zip field is emptied, and submitForm reads zip only from a visible layout,
            // so hidden fields add nothing to the submission.
            zip.setText(null)
        }

        // Postal code capture is offered for the UK and Australia only
        val ukOrAustralia = postalCodeEnabled && ("GB" == sc || "AU" == sc)
        val postalLayout = view.findViewById<TextInputLayout>(R.id.postal_code)
        postalCodeLayout = postalLayout
        postalLayout.visibility =
            if (ukOrAustralia) View.VISIBLE else View.GONE
        val postalCode = postalLayout.editText!!
        if (ukOrAustralia) {
            postalCode.setOnEditorActionListener(HideKeyboardOnEditorAction())
            // Allows up to 12 characters, matching the FixedLengthValidator bounds of 0 to 12
            // below.
            postalCode.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    12
                )
            )
            if (savedInstanceState == null) {
                val um = userDataManager
                postalCode.setText(um!!.userData.headline)
            }

            mv.addItem(
                FieldValidator(
                    postalLayout, true,
                    FixedLengthValidator(
                        0,
                        12, R.string.invalid_postal_code
                    )
                )
            )
        } else {
            postalCode.setText(null)
        }

        val ctx = view.getContext()
        val birthDateLayout = view.findViewById<TextInputLayout>(R.id.birth_date)
        this.birthDateLayout = birthDateLayout
        val progressView = view.findViewById<View>(R.id.progress_view)
        this.progressView = progressView
        val continueButton = view.findViewById<Button>(R.id.continue_button)
        this.continueButton = continueButton
        val skipButton = view.findViewById<Button>(R.id.skip_button)
        this.skipButton = skipButton
        val consentCheckboxLayout = view.findViewById<TextView>(R.id.consent_checkbox_layout)
        val contentGroup = view.findViewById<ViewGroup>(R.id.content)
        this.contentGroup = contentGroup
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(
            consentCheckboxLayout,
            contentGroup
        )
        // Restored consent state, or a fresh ConsentViewState when nothing was saved.
        val consentState = if ((savedInstanceState != null))
            AppHelpers.getParcelableCompat(
                savedInstanceState,
                CONSENT_CONTROLLER_STATE_KEY,
                ConsentViewState::class.java
            )
        else
            null
        val initial: ConsentViewState = if (consentState != null) consentState else ConsentViewState()
        val presenter: ConsentViewController
        // With the split screen, consent is handled by ConsentButtonHandler and the skip button is
        // made invisible. Otherwise InAppMessageBinder drives continue and skip with the A/B CTA
        // formats.
        if (splitConsentEnabled) {
            val handler = ConsentButtonHandler(
                progressView,
                contentGroup, continueButton, consentCheckboxLayout, initial, this,
                formClickHandler, consentCallbacks
            )
            presenter = handler
            // Takes the A/B flag for whether consent opens on its own screen; the result of that
            // screen comes back through request code 0 in onChildActivityResult.
            handler.openSeparateScreen = abTestConfig.consentOpenSeparateScreen
            skipButton.visibility = View.INVISIBLE
        } else {
            val binder = InAppMessageBinder(
                continueButton, skipButton, formClickHandler,
                initial
            )
            binder.setCTAFormats(
                abTestConfig.consentFormat, abTestConfig.consentAcceptAllFormat
            )
            presenter = ConsentViewController(
                contentGroup,
                binder,
                consentCheckboxLayout, consentCallbacks,
                initial
            )
        }
        consentPresenter = presenter

        // The consent loader is reset for this view (no account, current country, no link or
        // purpose), pointed at viewCallbacks and started with id 2.
        val helper = formHelper!!
        helper.account = null
        helper.onVendorSelected(sc)
        helper.onLinkOpened(null)
        helper.onPurposeSelected(null)
        helper.listener = viewCallbacks
        helper.init(ctx, loaderManager, 2)

        // The state of residence is collected for "US" only, regardless of the zip-code flag; it
        // uses the R.id.birth_date layout.
        val hasBirthState = "US" == sc
        birthDateLayout.visibility =
            if (hasBirthState) View.VISIBLE else View.GONE
        if (hasBirthState) {
            val validator = StateOfResidenceHelper(
                0, birthDateLayout, R.id.birth_date, mv,
                ConsentSupplier(helper, 0)
            )
            // On first creation the state comes from the session's data.imageUrl; on restore it
            // comes from the key built from STATE_KEY_PREFIX plus the helper's mode.
            val stateCode: String? = if (savedInstanceState == null)
                checkNotNull(userDataManager).userData.data.imageUrl
            else
                savedInstanceState.getString(StateOfResidenceHelper.STATE_KEY_PREFIX + validator.mode)
            validator.applyState(stateCode)
            birthDateValidator = validator
        }

        helper.onDismissed()

        val switches = arrayOf<View>(optIn, secondOptIn)

        val viewContext = view.getContext()
        val firstNameInput = view.findViewById<TextInputLayout>(R.id.first_name_input)
        // The e-mail field's layout; the sign-up result shows e-mail errors on it.
        emailInputLayout = firstNameInput
        val nameEdit = view.findViewById<AutoCompleteTextView>(R.id.name_edit)
        emailField = nameEdit
        nameEdit.addTextChangedListener(ErrorClearingWatcher(firstNameInput, false, true))
        // The e-mail input is limited to 320 characters.
        nameEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(320))
        // The e-mail rule is registered before the snackbar presenter, so the presenter sits last
        // among the validators added so far.
        mv.addItem(
            FieldValidator(
                firstNameInput, false, true,
                CharRule('\u0000', 0x2)
            )
        )
        mv.addItem(
            SnackbarErrorPresenter(
                view
            )
        )
        // Account suggestions are offered only when system autofill is off and at least one e-mail
        // account exists; threshold 1 opens the list after one typed character.
        if (!CommonUtils.isAutofillEnabled(viewContext)) {
            val accounts = AccountUtil.getEmailAccounts(viewContext)
            if (!accounts.isEmpty()) {
                nameEdit.setThreshold(1)
                nameEdit.setAdapter(
                    ArrayAdapter<String?>(
                        viewContext,
                        android.R.layout.simple_list_item_1, accounts.toTypedArray<String?>()
                    )
                )
            }
        }

        val source = EmailCheckLoaderHelper(viewContext, loaderManager, 0)
        val controller = EmailSuggestionHelper(source, emailCallbacks)
        // Touches on both switches and on the content group also reach the suggestion controller,
        // alongside the e-mail field's text and focus changes.
        val onTouchTargets = switches.plus(contentGroup as View)
        for (v in onTouchTargets) {
            v.setOnTouchListener(controller)
        }

        // Weak references keep the controller from holding the view tree alive.
        controller.layoutRef = WeakReference(firstNameInput)
        controller.editTextRef = WeakReference(nameEdit)

        nameEdit.addTextChangedListener(controller)
        nameEdit.onFocusChangeListener = controller

        val tipView: View = view.findViewById<View>(R.id.email_suggestion_tip)
        controller.tipView = tipView

        tipView.findViewById<View>(R.id.email_suggestion_tip_close).setOnClickListener(
            controller
        )
        tipView.findViewById<View>(R.id.email_suggestion_tip_use_suggestion).setOnClickListener(
            controller
        )

        // Restores the tip state written by saveState in onSaveInstanceState; a null bundle means
        // first creation.
        controller.restoreState(savedInstanceState)
        this.emailSuggestController = controller

        if (contentGroup is LinearLayoutWithInterceptTouchEventCallback) {
            contentGroup.setOnInterceptTouchEventCallback(
                com.google.firebase.crashlytics.internal.concurrency.b_2(controller, 9),
            )
        }

        // The two pregnancy rows and the parenting row open pickers via FormClickHandler with
        // codes 2, 3 and 1. Only the rows for the current stage are visible.
        val isPregnancyStage = (stage == ContentCategory.PREGNANCY)
        val pregnancyRow = view.findViewById<View>(R.id.pregnancy_row)
        pregnancyRow.visibility = if (isPregnancyStage) View.VISIBLE else View.GONE
        pregnancyRow.setOnClickListener(FormClickHandler(this, 2))
        pregnancyDateRow = pregnancyRow

        val birthRowLatform = view.findViewById<View>(R.id.birth_date_parenting)
        birthRowLatform.visibility = if (isPregnancyStage) View.VISIBLE else View.GONE
        birthRowLatform.setOnClickListener(FormClickHandler(this, 3))

        val returnTipView = view.findViewById<TextView>(R.id.pregnancy_date_text)
        if (isPregnancyStage) {
            // The label shows the stored birthday; formatDate returns null for the sentinel
            // values, leaving the label empty.
            val ts = checkNotNull(userDataManager).userData.primaryItem.birthday
            returnTipView.text = formatDate(ts)
        }
        pregnancyDateText = returnTipView

        val isParentingStage = (stage == ContentCategory.PARENTING)
        val parentingDatePicker = view.findViewById<View>(R.id.birth_parenting_row)
        parentingDatePicker.setVisibility(if (isParentingStage) View.VISIBLE else View.GONE)
        parentingDatePicker.setOnClickListener(
            FormClickHandler(this, 1)
        )
        parentingDateRow = parentingDatePicker

        val suggestionTipView = view.findViewById<TextView>(R.id.birth_parenting_date_text)
        if (isParentingStage) {
            suggestionTipView.setText(
                formatDate(
                    checkNotNull(userDataManager).userData.primaryItem.birthday
                )
            )
        }
        parentingDateText = suggestionTipView

        // This field is visible and validated only in pregnancy mode; otherwise its text is
        // cleared.
        val customLayout2 = view.findViewById<TextInputLayoutWithCustomErrorText>(R.id.duplicate_email_container)
        this.secondCustomLayout = customLayout2
        customLayout2.visibility = if (pregnancyMode) View.VISIBLE else View.GONE
        // clickErrorAction is run only on first creation, not on restore.
        if (savedInstanceState == null) {
            CommonUtils.clickErrorAction(customLayout2)
        }
        val et = customLayout2.editText!!
        // The rule is wrapped in a ConditionalRule driven by RequiredFieldCheck(this, 0), so it
        // applies only when that check allows it.
        if (pregnancyMode) {
            val w = HelperTextWatcher(customLayout2, R.string.required_field_error, 0)
            errorWatcher = w
            et.filters = NoWhitespaceFilter.filters
            et.addTextChangedListener(w)
            val check = RequiredFieldCheck(this, 0)
            val innerRules = arrayOf<ValidationRule>(
                CharRule(R.string.enter_valid_email, 4)
            )
            val outerRules = arrayOf<ValidationRule>(
                ConditionalRule(check, *innerRules)
            )
            mv.addItem(FieldValidator(customLayout2, false, true, *outerRules))
        } else {
            et.setText(null)
        }
        val customLayout = view.findViewById<TextInputLayoutWithCustomErrorText>(R.id.first_name_container)
        this.firstCustomLayout = customLayout
        customLayout.visibility = if ((showPrimaryField)) View.VISIBLE else View.GONE
        val fields = customLayout.getEditText()!!
        // When shown, this field must be 3 to 25 characters and pass the character rule, again
        // gated by a RequiredFieldCheck, here with code 1.
        if ((showPrimaryField)) {
            val watcher = HelperTextWatcher(
                customLayout,
                R.string.invalid_first_name, 1
            )
            fields.filters = EmailInputFilters.filters
            fields.addTextChangedListener(watcher)
            val check2 = RequiredFieldCheck(this, 1)
            val rules2 = arrayOf<ValidationRule>(
                LengthValidator(3, 25, R.string.invalid_first_name),
                CharRule(R.string.invalid_first_name, 5)
            )
            val outerRules2 = arrayOf<ValidationRule>(
                ConditionalRule(check2, *rules2)
            )
            mv.addItem(FieldValidator(customLayout, false, true, *outerRules2))
        } else {
            fields.setText(null)
        }
        // The address controller pairs the zip and state layouts, uses loader id 3 through its
        // factory and restores its own saved state.
        val birthDateController = AddressFormController(formCallbacks)
        birthDateController.context = context
        birthDateController.loaderFactory =
            ConsentLoaderFactory(birthDateController, context, loaderManager, 3)
        birthDateController.errorMessageResId = R.string.error_invalid_address_format
        birthDateController.bindLayouts(zipLayout, birthDateLayout)
        birthDateController.restoreState(savedInstanceState)
        formController = birthDateController
        ConfigHelpers.attachDatePickerListener(
            getChildFragmentManager(), "I9.d"
        )
        val stateLayout = this.birthDateLayout
        // When the state picker is visible but has no state name yet, loader 4 is started to
        // supply one.
        if (stateLayout != null && stateLayout.visibility == View.VISIBLE) {
            val stateName = StateOfResidenceHelper.getStateName(stateLayout)
            val needsStates =
                stateName == null || stateName.isEmpty()
            if ((needsStates)) {
                loaderManager.initLoader(4, null, emailLoaderCallbacks)
            }
        }
        // Restarts loader 1 with the current callbacks, so the loader is attached to this view's
        // callbacks object.
        val action = ActionFunction(this, 8)
        NavigationUtils.restartLoaderWithAction(
            loaderManager, 1, (loaderCallbacks as FragmentLoaderCallbacks),
            action
        )
    }

    /**
     * Ignores repeated values, so updateControlsEnabled runs only on an actual change.
     */
    fun setLoading(isLoading: Boolean) {
        if (loading == isLoading) {
            return
        }
        loading = isLoading
        updateControlsEnabled()
    }

    /**
     * Writes the same timestamp as both birthday and expected birthday, then updates whichever
     * date label matches the stage.
     */
    fun setBirthDate(date: Long) {
        val um = checkNotNull(this.userDataManager)
        val item = um.userData.primaryItem
        item.birthday = date
        item.expectedBirthday = date
        val target = if ((stage == ContentCategory.PARENTING)) parentingDateText else pregnancyDateText
        if (target != null) {
            target.text = formatDate(date)
        }

        // Called after the date change; the session is cleared on every call.
        um.clearSession()
    }

    /**
     * Applies the combined blocked state to the host and to every input. It also replays a
     * deferred submit once the form is free.
     */
    fun updateControlsEnabled() {
        // Example: loading false, waitingForConsent true gives blocked true, so the host expands
        // and the fields and continue button are disabled.
        val blocked = loading || waitingForConsent || submitting
        if (consentHost != null) {
            run {
                consentHost!!.expandableState?.setExpanded(blocked)
            }
        }

        val enabled = !blocked
        if ((zipCodeLayout != null)) {
            zipCodeLayout!!.isEnabled = enabled
        }
        if ((postalCodeLayout != null)) {
            postalCodeLayout!!.isEnabled = enabled
        }
        if ((firstCustomLayout != null)) {
            firstCustomLayout!!.isEnabled = enabled
        }
        if ((secondCustomLayout != null)) {
            secondCustomLayout!!.isEnabled = enabled
        }
        if ((optInSwitch != null)) {
            optInSwitch!!.isEnabled = enabled
        }
        if ((birthDateLayout != null)) {
            birthDateLayout!!.isEnabled = enabled
        }
        if ((emailField != null)) {
            emailField!!.isEnabled = enabled
        }
        if ((continueButton != null)) {
            continueButton!!.isEnabled = enabled
        }
        // Continue shows only when not blocked and a consent config exists; otherwise it stays
        // INVISIBLE, keeping its space in the layout.
        val config: ConsentConfig? = consentConfig
        if ((continueButton != null)) {
            continueButton!!.visibility =
                if (!blocked && config != null) View.VISIBLE else View.INVISIBLE
        }
        if ((skipButton != null)) {
            skipButton!!.isEnabled = enabled
        }
        // Skip needs, in addition, the inline consent flow and a config with at least one
        // checkbox.
        if ((skipButton != null)) {
            skipButton!!.visibility =
                if (!splitConsentEnabled && !blocked && config != null && !config.checkboxes.isEmpty()) View.VISIBLE else View.INVISIBLE
        }
        if ((consentPresenter != null)) {
            consentPresenter!!.setCheckboxesEnabled(enabled)
        }
        // The flag is cleared before calling submitForm. Since the host was just collapsed above,
        // submitForm proceeds instead of deferring again.
        if (!blocked && pendingSubmit) {
            pendingSubmit = false
            submitForm()
        }
    }

    /**
     * Joins the session property for this fragment's tag with the A/B tactic; the tag must be
     * non-null because of the !!. Used as the tracking form id.
     */
    fun buildTrackingSource(): String? {
        val um = userDataManager
        val source: String? = if (um != null) um.getProperty(tag!!) else null
        val c = abTestConfig
        return FormatUtils.joinNonEmptyStrings(
            source,
            if ((c != null)) c.additionalTactic else null
        )
    }

    /**
     * True when either custom layout is missing or hidden, or when both hold only whitespace.
     */
    fun hasNoCustomErrors(): Boolean {
        val firstLayout = firstCustomLayout
        val secondLayout = secondCustomLayout
        // Example: both layouts visible, the first holding "Ann" and the second blank, gives
        // false; with both blank it gives true.
        if ((firstLayout == null || firstLayout.visibility != View.VISIBLE || secondLayout == null || secondLayout.visibility != View.VISIBLE ||
                    (getTrimmedText(firstLayout).length == 0 && getTrimmedText(secondLayout).length == 0))
        ) {
            return true
        }
        return false
    }

    /**
     * Returns silently when no consent host exists. While the host's state is expanded it only
     * records pendingSubmit, and updateControlsEnabled calls back here later.
     */
    fun submitForm() {
        val cHost = consentHost ?: return
        // Submission waits until the host's expandable state is collapsed again
        if (cHost.expandableState?.isExpanded == true) {
            pendingSubmit = true
            return
        }

        val root = view
        val um = userDataManager
        val cPresenter = consentPresenter
        val bdLayout = birthDateLayout
        val cEdit = emailField
        val oIn = optInSwitch
        val soIn = secondOptInSwitch
        val zLayout = zipCodeLayout
        val pLayout = postalCodeLayout
        val sug = emailSuggestController
        val cb = loaderCallbacks
        val helper = validator
        val firstLayout = firstCustomLayout
        val secondLayout = secondCustomLayout
        // Every view and helper must still be present; if the view is gone or any part is null,
        // nothing happens.
        if ((root != null) && (um != null) && (cPresenter != null) && (bdLayout != null) && (cEdit != null) && (oIn != null) && (soIn != null) && (zLayout != null) && (pLayout != null) && (sug != null) && (cb != null) && (helper != null) && (firstLayout != null) && (secondLayout != null)) {
            val focused: View? = root.findFocus()
            if (focused != null) {
                focused.clearFocus()
            }

            // Clearing focus first lets focus-driven listeners settle; refreshAll then runs before
            // the validation pass.
            helper.refreshAll()
            val err = errorWatcher
            if (err != null) {
                val errLayout = err.layout
                errLayout.isErrorEnabled = false
                errLayout.setHelperTextTextAppearance(R.style.HelperTextAppearanceLatform)
                errLayout.setHintTextAppearance(R.style.HintTextAppearance)
                errLayout.refreshDrawableState()
            }

            // Field validation runs first, and its result is passed on to the consent validator.
            var isValid = helper.validateViews(true)
            val consentValidator = cPresenter.validator
            consentValidator.refreshAll()
            // The non-short-circuit and makes consent validation run even when the fields failed,
            // so all errors are shown in one pass.
            isValid = isValid and consentValidator.validateViews(isValid)
            if (!isValid) {
                return
            }

            val zip = if ((zLayout.visibility == View.VISIBLE)) getTrimmedText(
                zLayout
            ) else null
            val birthState =
                StateOfResidenceHelper.getStateName(bdLayout)
            val fc = formController
            // The zip-to-state cross-check runs only when both the zip and state layouts are
            // visible and the address controller exists; a failure stops the submission.
            if ((zip != null) && (fc != null) && (zLayout.visibility == View.VISIBLE) && (bdLayout.visibility == View.VISIBLE)) {
                val fs = fc.loaderFactory
                if (fs != null) {
                    fs.submitted = true
                }
                val fh = fc.validator
                if (fh != null) {
                    fh.refreshAll()
                }
                if (!fc.isZipCodeValid(zip) || birthState == null || !fc.isStateValid(birthState)) {
                    return
                }
            }

            val uCopy = um.userData
            // A null consent snapshot aborts the submission without feedback from this method.
            val snapshot = cPresenter.buildSnapshot() ?: return
            uCopy.extra = snapshot

            val email = CommonUtils.getTrimmedText(cEdit)
            uCopy.data.pregnancyId = email
            val firstName: String? = if ((firstLayout.visibility == View.VISIBLE)) getTrimmedText(
                firstLayout
            ) else null
            uCopy.data.uid = firstName
            val secondName: String? = if ((secondLayout.visibility == View.VISIBLE)) getTrimmedText(
                secondLayout
            ) else null
            uCopy.code = secondName
            uCopy.data.imageUrl =
                if ((bdLayout.visibility == View.VISIBLE)) birthState else null
            uCopy.data.settings.zip = zip
            uCopy.data.settings.postalCode =
                if ((pLayout.visibility == View.VISIBLE)) getTrimmedText(
                    pLayout
                ) else null
            // Hidden switches leave their session values untouched. A visible second opt-in maps
            // checked to parity 2 and unchecked to 1.
            if (oIn.visibility == View.VISIBLE) {
                uCopy.primaryItem.isFirstPregnancy = oIn.isChecked
            }
            if (soIn.visibility == View.VISIBLE) {
                uCopy.primaryItem.parity = if ((soIn.isChecked)) 2 else 1
            }

            val tr = getTracker()
            // Ordinal 1 resets relationship and birthExperience to 0, ordinal 2 stores an active
            // ConceptionAttempt, and other ordinals add nothing.
            when (stage.ordinal) {
                1 -> {
                    val item = uCopy.primaryItem
                    item.relationship = 0
                    item.birthExperience = 0
                }

                2 -> {
                    val ca = ConceptionAttempt()
                    ca.active = true
                    uCopy.data.owner = ca
                }
            }
            // Consent state is updated before the events are sent. "Email_capture" always fires;
            // the zip, postal, birth-date and suggestion events depend on the checks below.
            tr.updateConsentState(uCopy)
            tr.dispatchEvent(
                null, "Email_capture",
                tr.buildScreenParams("Initial_registration", "Additional_info")
            )
            // These checks read footer and headline, the same properties that prefilled zip and
            // postal code in onViewCreated.
            val tipMsg = uCopy.footer
            if (!tipMsg.isNullOrEmpty()) {
                tr.dispatchEvent(
                    null, "Zip_code_capture",
                    tr.buildScreenParams("Initial_registration", "Additional_info")
                )
            }
            val postalTip = uCopy.headline
            if (!postalTip.isNullOrEmpty()) {
                tr.dispatchEvent(
                    null, "Postal_code_capture",
                    tr.buildScreenParams("Initial_registration", "Additional_info")
                )
            }
            if (stage == ContentCategory.PARENTING) {
                tr.dispatchEvent(
                    null, "Birth_date_capture",
                    tr.buildScreenParams("Initial_registration", "Additional_info")
                )
            }
            // If the e-mail suggestion tip is still showing at submit time, the user went ahead
            // without using it, which is logged as a skip.
            val sTipView = sug.tipView
            if (sTipView != null && sTipView.getVisibility() == View.VISIBLE) {
                tr.dispatchEvent(
                    null,
                    "Skip_email_suggestion",
                    tr.buildScreenParams("Initial_registration", "Additional_info")
                )
            }
            // Hands the user data to loader 1 under USER_DATA_KEY; restartLoader discards any
            // earlier run so each submit starts fresh.
            val lm = LoaderManager.getInstance(this)
            val args = Bundle(1)
            args.putParcelable(USER_DATA_KEY, uCopy)
            lm.restartLoader(1, args, cb)
        }
    }

    override fun getImageUrl(): String? {
        return "registration"
    }

    override fun getCategory(): String? {
        return "YOUR_SCREEN_KEY"
    }

    override fun getLink(): String? {
        return "email_capture"
    }

    override fun getTab(position: Int): DateSetListener? {
        return this
    }

    /**
     * Calendar months are zero-based, so month 0 is January. Hour and minutes keep the current
     * time from getInstance because only the date fields are set.
     */
    override fun onDateSet(dialogFragment: DialogFragment, year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        setBirthDate(calendar.timeInMillis)
    }

    /**
     * Keys are prefixed with the class name so they cannot collide with other entries in shared
     * argument or state bundles.
     */
    companion object {
        @JvmField
        val MODE_KEY: String = SignupFragment::class.java.getName() + ".MODE"
        @JvmField
        val USER_DATA_KEY: String =
            SignupFragment::class.java.getName() + ".KEY_USER_DATA"
        @JvmField
        val ACCOUNT_KEY: String = SignupFragment::class.java.getName() + ".ACCOUNT"
        @JvmField
        val CONSENT_CONTROLLER_STATE_KEY: String =
            SignupFragment::class.java.getName() + ".CONSENT_CONTROLLER_STATE"
        @JvmField
        val SPLIT_CONSENT_SCREEN_ENABLED_KEY: String =
            SignupFragment::class.java.getName() + ".SPLIT_CONSENT_SCREEN_ENABLED"

        /**
         * Returns null for Long.MIN_VALUE and Long.MIN_VALUE + 1, which mark a missing date;
         * otherwise it formats with the default locale's month abbreviation.
         */
        @JvmStatic
        fun formatDate(timestamp: Long): String? {
            if ((timestamp != Long.MIN_VALUE) && timestamp != -9223372036854775807L) {
                val formatter = SimpleDateFormat(
                    "MMM dd, yyyy",
                    Locale.getDefault()
                )
                // The index is 0, the position of the first M in the pattern, so the character at
                // the start of the formatted month is passed to capitalizeCharAt; a two-digit day
                // follows, for example 05.
                return CommonUtils.capitalizeCharAt(
                    "MMM dd, yyyy".indexOf("M"),
                    formatter.format(timestamp)
                )
            }
            return null
        }
    }
}
