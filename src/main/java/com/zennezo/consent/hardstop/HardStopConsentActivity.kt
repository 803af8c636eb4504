/*
 * Runs a blocking consent screen that gathers the user's country and, for US residents, their
 * state of residence, and that shows consent checkboxes with one or two call-to-action buttons.
 * onCreate reads the mode, in-app consent type, referrer and config from the intent. It then wires
 * the country and state dropdowns to an InAppConsentLoader presenter, builds a
 * ConsentViewController from saved or passed ConsentViewState, and takes button text from
 * remote-config JSON or string-resource defaults. Next it either starts loader 1 to look up the
 * location when a visible country or state field is empty, or passes the account's known values to
 * the presenter. Last, it restarts loader 2 with the submit callbacks. The isLoading and
 * isSubmitting flags drive updateProgressState, and onSaveInstanceState stores the country code,
 * state and controller state that onCreate reads back on recreation.
 */
package com.zennezo.consent.hardstop

import app.account.AccountProfile
import app.address.CountryDropdownHolder
import app.address.StateOfResidenceHelper
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.JsonReader
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import consent.webview.BootstrapHelper
import app.stories.BannerDelegate
import app.stories.InstallerLoaderCallbacks
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.AbTestValues
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.ConsentSupplier
import com.zennezo.ui.fragment.FragmentCallbacks
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.MiscHelpers
import androidx.core.os.BundleCompat
import androidx.core.content.IntentCompat
import app.consent3.ConsentCallbacks
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.consent4.InAppConsentLoader
import app.dispatch6.ActionFunction
import app.dispatch6.InAppMessageBinder
import consent.hardstop.HardStopViewCallbacks
import consent.hardstop.HardStopClickListener
import app.consent.util.IntentActions
import app.log.CrashLog
import app.feed.model.AccountSettings
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingHelper
import app.feed.ui.LinkClickHandler
import app.feed.ui.StatusViews
import java.io.IOException
import java.io.StringReader
import uihelpers.LegalTextLayoutListener

class HardStopConsentActivity : BaseMenuActivity() {

    /**
     * Read from the intent's MODE extra. When it is 0 (MODE_DEFAULT), Up and Back broadcast
     * ACTION_HARD_STOP_CLOSE; when it is 1, onCreate also reads the in-app consent type and
     * controller state from the extras.
     */
    @JvmField
    var mode: Int = 0

    /**
     * Read from the extras only when mode is 1, otherwise 0; it is passed to the
     * InAppConsentLoader constructor and chooses the tracking tactic in defaultScreenInfo.
     */
    @JvmField
    var inAppConsentType: Int = 0
    @JvmField
    var controller: ConsentViewController? = null
    @JvmField
    var config: ConsentConfig? = null
    @JvmField
    var referrer: String? = null
    @JvmField
    var progressView: View? = null
    @JvmField
    var residenceMessage: TextView? = null
    @JvmField
    var primaryButton: Button? = null
    @JvmField
    var secondaryButton: Button? = null

    @JvmField
    var countryDivider: View? = null
    @JvmField
    var countryLayout: TextInputLayout? = null

    @JvmField
    var stateDivider: View? = null
    @JvmField
    var stateLayout: TextInputLayout? = null
    @JvmField
    var presenter: InAppConsentLoader? = null
    @JvmField
    var countryField: CountryDropdownHolder? = null
    @JvmField
    var stateField: StateOfResidenceHelper? = null
    @JvmField
    var dropdownAdapter: MiscHelpers? = null
    /**
     * Combined with isSubmitting in updateProgressState: while either flag is true the progress
     * view shows and both buttons and the checkboxes are disabled.
     */
    @JvmField
    var isLoading = false
    @JvmField
    var isSubmitting = false
    @JvmField
    var stateRequired = false
    /**
     * Stays true when the extra is absent or there are no extras at all; when it is false,
     * updateVisibility never shows the state field.
     */
    @JvmField
    var stateOfResidenceEnabled = true

    /**
     * Set as the presenter's listener in onCreate before the presenter is initialised.
     */
    @JvmField
    val consentListener = ConsentCallbacks(this)
    /**
     * Callbacks for loader 1, the location lookup that onCreate starts when a visible country or
     * state field is empty.
     */
    @JvmField
    val retryListener = BannerDelegate(this, 5)
    /**
     * Callbacks for loader 2, which onCreate restarts as its last step.
     */
    @JvmField
    val submitListener = InstallerLoaderCallbacks(this, 3)
    /**
     * Click listener handed to InAppMessageBinder for the primary and secondary buttons.
     */
    @JvmField
    val ctaListener = HardStopClickListener(this, 0)
    /**
     * Handed to ConsentViewController together with the legal text view.
     */
    @JvmField
    val checkboxListener = LinkClickHandler(this, 10)

    /**
     * Copies the account from the loaded settings into the presenter and then calls onDismissed.
     * Before onCreate has created the presenter, this does nothing.
     */
    fun onAccountSettingsLoaded(accountInfo: AccountProfile, cached: AccountSettings) {
        val presenter = presenter
        if (presenter != null) {
            presenter.account = cached.account
            presenter.onDismissed()
        }
    }

    /**
     * True only when the country field is visible and its text resolves to no country code through
     * getCountryCode. A hidden field never counts as missing, so users whose locale matches their
     * country of origin never trigger the lookup through this check.
     */
    fun isCountryMissing(): Boolean {
        val countryLayout = countryLayout
        if (countryLayout != null && countryLayout.visibility == View.VISIBLE) {
            val countryCode = getCountryCode(countryLayout)
            if (countryCode == null || countryCode.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Call this after changing isLoading or isSubmitting, because neither flag updates the views
     * by itself.
     */
    fun updateProgressState() {
        val inProgress = isLoading || isSubmitting
        progressView?.visibility = if (inProgress) View.VISIBLE else View.GONE
        val enabled = !inProgress
        primaryButton?.isEnabled = enabled
        secondaryButton?.isEnabled = enabled
        controller?.setCheckboxesEnabled(enabled)
    }

    /**
     * Shows the country picker only when the device locale's country differs, ignoring case, from
     * the account's country of origin. Without an account the origin is null, so the picker always
     * shows. For example, locale US with origin US hides the country picker and shows the state
     * field if it is enabled. Locale DE with origin US shows the country picker, and the state
     * field then appears only if the picked country resolves to US.
     */
    fun updateVisibility() {
        val countryLayout = countryLayout
        val stateLayout = stateLayout
        if (countryLayout != null && stateLayout != null) {
            val profile = accountProfile
            val countryOfOrigin: String? = if (profile.hasAccount()) profile.getCountryOfOrigin() else null
            val localeCountry = CommonUtils.getLocale(this).country
            val sameCountry = localeCountry.equals(countryOfOrigin, ignoreCase = true)
            countryDivider?.visibility = if (!sameCountry) View.VISIBLE else View.GONE
            countryLayout.visibility = if (!sameCountry) View.VISIBLE else View.GONE
            // The state field is only offered for US residents
            val showState = if (!sameCountry) {
                stateOfResidenceEnabled && "US".equals(getCountryCode(countryLayout), ignoreCase = true)
            } else {
                stateOfResidenceEnabled && "US".equals(countryOfOrigin, ignoreCase = true)
            }
            stateDivider?.visibility = if (showState) View.VISIBLE else View.GONE
            stateLayout.visibility = if (showState) View.VISIBLE else View.GONE
            val message = residenceMessage
            if (message != null) {
                // The country message takes precedence over the state message; when neither field
                // shows, the text stays null and the view is hidden.
                var text: String? = null
                if (!sameCountry) {
                    text = message.context.getString(2132018065)
                } else if (showState) {
                    text = message.context.getString(2132018067)
                }
                message.text = text
                message.visibility = if (text != null && text.length != 0) View.VISIBLE else View.GONE
            }
        }
    }

    /** The tracked section (TrackingBaseActivity reports it as the current section). */
    override fun getDescription(): String {
        return "Hard_stop"
    }

    /** The tracked screen: the referrer, else "Consent". */
    override fun getSubtitle(): String {
        val referrer = referrer
        return referrer ?: "Consent"
    }

    /** The entry point of the consent flow. */
    override fun getImageUrl(): String {
        return "consent"
    }

    /** The consent form id. */
    override fun getLabel(): String {
        return "CONSENT_ID_PLACEHOLDER"
    }

    /** The consent flow. */
    override fun getLink(): String {
        return "reconsent"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131623992)
        val extras = intent.extras

        if (extras != null) {
            // An absent MODE extra means 0, the default mode.
            mode = extras.getInt("HardStopConsentActivity.MODE", 0)
            inAppConsentType = if (mode == 1) {
                extras.getInt("HardStopConsentActivity.IN_APP_CONSENT_TYPE", 0)
            } else {
                0
            }
            referrer = extras.getString(IntentActions.EXTRA_REFERRER)
            stateOfResidenceEnabled = extras.getBoolean("HardStopConsentActivity.STATE_OF_RESIDENCE_ENABLED", true)
        } else {
            stateOfResidenceEnabled = true
        }

        BootstrapHelper.init(this)

        val consentLoader = InAppConsentLoader(inAppConsentType)
        presenter = consentLoader

        residenceMessage = findViewById<TextView>(2131428402)
        progressView = findViewById<View>(2131429081)

        countryDivider = findViewById<View>(2131427959)
        val countryLayout = findViewById<TextInputLayout>(2131427960)
        this.countryLayout = countryLayout
        countryLayout!!
        // The country and state dropdowns share one MiscHelpers adapter, created the first time it
        // is needed; the second null check finds it already set.
        var adapter = dropdownAdapter
        if (adapter == null) {
            adapter = MiscHelpers(this, 1)
            dropdownAdapter = adapter
        }
        val f_c = CountryDropdownHolder(countryLayout, adapter, ConsentSupplier(consentLoader, 1))
        countryField = f_c
        val countryCodeSupplier = HardStopViewCallbacks(this)
        // On a fresh start the country comes from HardStopViewCallbacks; after recreation it is
        // the code that onSaveInstanceState stored under countryCodeTag, which may be null.
        f_c.setCountryCode(
            if (savedInstanceState == null) countryCodeSupplier.get()
            else savedInstanceState.getString(CountryDropdownHolder.countryCodeTag)
        )
        f_c.fragment = FragmentCallbacks(this, 18)
        stateDivider = findViewById<View>(2131429346)
        val stateLayout = findViewById<TextInputLayout>(2131429347)
        this.stateLayout = stateLayout
        var adapter2 = dropdownAdapter
        if (adapter2 == null) {
            adapter2 = MiscHelpers(this, 1)
            dropdownAdapter = adapter2
        }
        val f_s = StateOfResidenceHelper(0, stateLayout, 2131429347, adapter2, ConsentSupplier(consentLoader, 1))
        stateField = f_s
        // On a fresh start the state is prefilled only for account holders whose country of origin
        // is US; after recreation it is read under STATE_KEY_PREFIX plus the helper's mode.
        val state: String? = if (savedInstanceState == null) {
            val h_ap = accountProfile
            if (h_ap.hasAccount() && "US".equals(h_ap.getCountryOfOrigin(), ignoreCase = true)) {
                h_ap.getStateOfResidence()
            } else null
        } else {
            savedInstanceState.getString(StateOfResidenceHelper.STATE_KEY_PREFIX + f_s.mode)
        }
        f_s.applyState(state)
        f_s.listener = HardStopViewCallbacks(this)
        // Must run after both fields hold their initial values, because state visibility depends
        // on the country code that the dropdown resolves.
        updateVisibility()
        val intent = intent
        // Reads the same referrer extra again, straight from the intent, replacing the value read
        // from the extras bundle.
        referrer = intent.getStringExtra(IntentActions.EXTRA_REFERRER)
        config = IntentCompat.getParcelableExtra(intent!!, "HardStopConsentActivity.CONFIG", ConsentConfig::class.java)
        // The controller state comes from the saved instance state first, then from the intent
        // extras when mode is 1, and otherwise is a fresh ConsentViewState. The same object is
        // shared by the button binder and the controller.
        val params: ConsentViewState? = if (savedInstanceState != null) {
            BundleCompat.getParcelable(savedInstanceState, "HardStopConsentActivity.CONTROLLER_STATE", ConsentViewState::class.java)
        } else if (mode == 1 && extras != null) {
            BundleCompat.getParcelable(extras, "HardStopConsentActivity.CONTROLLER_STATE", ConsentViewState::class.java)
        } else {
            null
        }
        val state_c = params ?: ConsentViewState()

        val primaryButton = findViewById<Button>(2131429251)
        this.primaryButton = primaryButton
        val secondaryButton = findViewById<Button>(2131429189)
        this.secondaryButton = secondaryButton
        val dialog = findViewById<ViewGroup>(2131427854)
        val textView = findViewById<TextView>(2131429050)
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(textView!!, dialog!!)
        val loaderManager = LoaderManager.getInstance(this)
        // The remote-config value is a JSON object, and only the value under its top-level
        // HardStop key is parsed; every other key is skipped. If HardStop appears more than once,
        // the last parse wins.
        val history = RemoteConfigReader.getProvider(this).hardStopContent

        var content: AbTestValues? = null
        if (!TextUtils.isEmpty(history)) {
            val jsonReader = JsonReader(StringReader(history))
            try {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    if (jsonReader.nextName() == "HardStop") {
                        content = AbTestParser.readHardStopConsent(this, jsonReader)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause("HardStopContentReader", "Unable to parse content", e)
            } catch (e: IOException) {
                CrashLog.logErrorWithCause("HardStopContentReader", "Unable to parse content", e)
            } finally {
                // The reader is closed on every path, including after a parse failure.
                CommonUtils.closeQuietly(jsonReader)
            }
        }
        // Without usable remote content, all three texts come from string resources, so the binder
        // never gets a null content object.
        if (content == null) {
            content = AbTestValues()
            content.firstValue = getString(2132018063)
            content.thirdValue = getString(2132018060)
            content.secondValue = getString(2132018062)
        }
        // thirdValue and secondValue format the two-button layout, and firstValue formats the
        // single-button one.
        val cta = InAppMessageBinder(primaryButton!!, secondaryButton, ctaListener, state_c)
        cta.setCTAFormats(content.thirdValue, content.secondValue)
        cta.singleCtaFormat = content.firstValue
        controller = ConsentViewController(dialog, cta, textView, checkboxListener, state_c)

        // The presenter gets the account and the account's state, or null without an account,
        // before init registers its loader with id 0.
        consentLoader.account = accountProfile.account
        consentLoader.onPurposeSelected(if (accountProfile.hasAccount()) accountProfile.getState() else null)
        consentLoader.listener = consentListener
        consentLoader.init(this, loaderManager, 0)
        // Look up the location first when the visible country or state field is still empty
        var locationRequested = false
        // Runs on a fresh start, or after recreation while loader 1 still exists, so an unfinished
        // lookup reattaches to retryListener.
        if (savedInstanceState == null || loaderManager.getLoader<Any>(1) != null) {
            if (isCountryMissing()) {
                loaderManager.initLoader(1, null, retryListener)
                locationRequested = true
            } else {
                val stateLayout2 = this.stateLayout
                if (stateLayout2 != null && stateLayout2.visibility == View.VISIBLE) {
                    val mStateMessage = StateOfResidenceHelper.getStateName(stateLayout2)
                    if (mStateMessage == null || mStateMessage.isEmpty()) {
                        loaderManager.initLoader(1, null, retryListener)
                        locationRequested = true
                    }
                }
            }
        }
        // Without a location lookup, known values go straight to the presenter, and only on a
        // fresh start. With an account, the country is sent only when its field is hidden, and the
        // state only when its field is hidden and the country is US. Without an account, the
        // default country, or an empty string, is always sent. onDismissed runs in both the fresh
        // and restored cases.
        if (!locationRequested) {
            if (savedInstanceState == null) {
                val countryOfOrigin = accountProfile.getCountryOrDefault(this) ?: ""
                if (accountProfile.hasAccount()) {
                    if (countryLayout.visibility != View.VISIBLE) {
                        consentLoader.onVendorSelected(countryOfOrigin)
                    }
                    if (stateLayout!!.visibility != View.VISIBLE && "US".equals(countryOfOrigin, ignoreCase = true)) {
                        consentLoader.onLinkOpened(accountProfile.getStateOfResidence())
                    }
                } else {
                    consentLoader.onVendorSelected(countryOfOrigin)
                }
            }
            consentLoader.onDismissed()
        }
        val state_action_listener_ = ActionFunction(this, 13)
        NavigationUtils.restartLoaderWithAction(loaderManager, 2, submitListener, state_action_listener_)
    }

    /**
     * In default mode, Up broadcasts the close action and is consumed; in other modes it returns
     * false without reaching super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (mode == MODE_DEFAULT) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(IntentActions.ACTION_HARD_STOP_CLOSE))
                return true
            }
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The country is saved as the code found by looking up the dropdown's current text (element 1
     * of the match), or as null when the text matches nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val dropdownTextView = countryField
        if (dropdownTextView != null) {
            val dropdown = dropdownTextView.dropdown
            // The holder keeps the adapter it set on the dropdown.
            val adapter = dropdownTextView.adapter
            val findSuggestion = adapter.lookup(dropdown.text.toString())
            outState.putString(CountryDropdownHolder.countryCodeTag, if (findSuggestion != null) findSuggestion[1] else null)
        }
        val stateContextView = stateField
        if (stateContextView != null) {
            stateContextView.saveState(outState)
        }
        val consentViewController = controller
        outState.putParcelable(
            "HardStopConsentActivity.CONTROLLER_STATE",
            if (consentViewController != null) consentViewController.savedState
            else null
        )
        outState.putParcelable("HardStopConsentActivity.CONFIG", config)
    }

    /**
     * Only the tactic varies. For example, inAppConsentType 3 gives add_ttc, while 0 or 1 gives
     * hard_stop.
     */
    override fun defaultScreenInfo(): ScreenSourceContext {
        val type = inAppConsentType
        val context = ScreenSourceContext(0)
        context.subSource = "consent"
        context.tactic = when (type) {
            2 -> "add_child"
            3 -> "add_ttc"
            4 -> "add_preg"
            else -> "hard_stop"
        }
        context.section = "consent"
        context.pageType = "consent"
        context.pageId = "reconsent"
        context.formId = "reconsent"
        return context
    }

    /**
     * The consent screens send their own Snowplow view (custom_screen_view with the flow's tactic)
     * in place of the base class's screen bookkeeping.
     */
    override fun trackScreenView() {
        // action2 must be set before this runs or the non-null assertion throws. Its tactic fills
        // internal_tactic and, when it is not empty, Initial_place.
        val tracker = this.tracker
        val page = subtitle
        val tactic = action2!!.tactic
        val params = tracker.buildScreenParams("Hard_stop", page)

        params.put("Page", "Consent")
        params.put("internal_tactic", tactic)
        TrackingHelper.putIfNotEmpty("Initial_place", tactic, params)
        tracker.sendSnowplowEvent("custom_screen_view", params, null)
    }

    /** The page view of the screen (TrackingBaseActivity's hook after a tracked screen). */
    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * In default mode, Back broadcasts ACTION_HARD_STOP_CLOSE and returns true to consume the
     * press; other modes return false.
     */
    override fun handleBackPressed(): Boolean {
        if (mode == MODE_DEFAULT) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(IntentActions.ACTION_HARD_STOP_CLOSE))
            return true
        }
        return false
    }

    companion object {

        @JvmField
        val MODE_DEFAULT = 0

        /**
         * Show an app level error via snackbar
         */
        @JvmStatic
        fun showSnackbar(activity: HardStopConsentActivity, error: String?) {
            // A null error shows an empty message, and the snackbar action uses a
            // HardStopClickListener built with 1.
            val view2 = activity.findViewById<View>(2131429201)
            StatusViews.createActionSnackbar(view2, error ?: "", -2, 1, 2132019055, HardStopClickListener(activity, 1)).show()
        }

        @JvmStatic
        fun getCountryCode(countryLayout: TextInputLayout): String? {
            val countryTag = countryLayout.getTag(CountryDropdownHolder.countryTagKey)
            if (countryTag is CountryDropdownHolder) {
                val text = CommonUtils.getTrimmedText(countryTag.dropdown)
                val suggestion = countryTag.adapter.lookup(text)
                if (suggestion != null) {
                    return suggestion[1]
                }
            }
            return null
        }
    }
}
